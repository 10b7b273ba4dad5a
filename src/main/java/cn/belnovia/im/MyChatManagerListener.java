/*
 * Singleton hook that registers the shared MyMessageListener on every chat, whether created
 * locally or by a remote party, so all incoming messages reach one handler.
 */
package cn.belnovia.im;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

public class MyChatManagerListener implements ChatManagerListener {

    public static MyChatManagerListener instance;

    public static MyChatManagerListener getInstance() {
        if (instance == null) {
            instance = new MyChatManagerListener();
        }
        return instance;
    }

    private MyChatManagerListener() {
    }

    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(MyMessageListener.getInstance());

    }

}
