/*
 * Singleton listener that hands each received chat message from the connection's thread to an
 * Android Handler. The Handler rebroadcasts the sender and body as an intent.
 */
package cn.belnovia.im;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.belnovia.App;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;

public class MyMessageListener implements MessageListener {

    public static MyMessageListener instance;

    public static MyMessageListener getInstance() {
        if (instance == null) {
            instance = new MyMessageListener();
        }
        return instance;
    }

    private MyMessageListener() {
    }

    @Override
    public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {

        // Only the packet is forwarded; the chat argument is not used.
        Message msg = handler.obtainMessage();
        msg.obj = message;
        msg.sendToTarget();
    }

    // 在主线程中把收到的消息广播出去
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            org.jivesoftware.smack.packet.Message m = new org.jivesoftware.smack.packet.Message();
            m = (org.jivesoftware.smack.packet.Message) msg.obj;

            Intent intent = new Intent("cn.belnovia.im.MyReceiver");
            // Receivers read the "message" extra as a two-element array: index 0 is the sender
            // address and index 1 is the body text.
            String mes[] = new String[2];
            mes[0] = m.getFrom();
            mes[1] = m.getBody();
            intent.putExtra("message", mes);
            App.instance.sendBroadcast(intent);
        };
    };

}
