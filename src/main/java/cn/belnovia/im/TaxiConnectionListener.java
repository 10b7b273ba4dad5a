/*
 * Reacts to connection events by logging in again through the ChatHelper singleton. It skips this
 * after a close flagged by ChatHelper.bColseByMe, and after a conflict error, which means the same
 * account logged in elsewhere.
 */
package cn.belnovia.im;

import cn.belnovia.utils.MyLog;

import org.jivesoftware.smack.ConnectionListener;

/**
 * 网络连接监听
 * 
 */
public class TaxiConnectionListener implements ConnectionListener {

    @Override
    public void connectionClosed() {
        MyLog.d("openfire", "connectionClosed");

        if (!ChatHelper.bColseByMe) {
            ChatHelper.getInstance().relogin();
        }
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Matches the exact message text; any other wording takes the reconnect branch.
        if ("stream:error (conflict)".equals(e.getMessage())) {
            // 当前登录账号在其它地方进行了登录
            MyLog.d("openfire", "connectionClosedOnError->2."
                    + "当前账号在其它地方进行登录了->Exception=" + e.getMessage());
            // 异地登录不在这进行重新登录
        } else {
            MyLog.d("openfire", "connectionClosedOnError-->Exception="
                    + e.getMessage());
            // The old connection is closed before relogin starts.
            XmppConnection.getInstance().closeConnection();
            ChatHelper.getInstance().relogin();
        }

    }

    @Override
    public void reconnectingIn(int arg0) {

    }

    @Override
    public void reconnectionFailed(Exception arg0) {

    }

    @Override
    public void reconnectionSuccessful() {
        MyLog.d("openfire", "reconnectionSuccessful");
        // Even after the library has reconnected on its own, a full relogin still runs.
        ChatHelper.getInstance().relogin();
    }
}
