/*
 * Service that, on a start action, runs a background thread that only sleeps in five-minute steps.
 * The thread stops once a stop action clears the shared static bStart flag.
 */
package cn.belnovia.im;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * <p>
 * 服务
 * </P>
 * 
 * 启动后在线程中按时间间隔循环等待，直到收到停止动作
 */
public class ChatService extends Service {

    public static final String ACTION_START = "action_start"; // 启动
    public static final String ACTION_STOP = "action_stop"; // 关闭
    /**
     * Read by every MyThread loop. Clearing it ends each running loop only after its current sleep
     * returns, which can take up to millis.
     */
    public static boolean bStart = false; // 线程是否处于运行状态
    private MyThread thread;
    public long millis = 1000 * 60 * 5; // 时间间隔 5分钟

    public static Context context;

    public static String username, pasword;
    public static boolean bColseByMe = false; // 点击注销按钮

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        ChatService.context = context;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {

        if (intent != null) {

            String action = intent.getAction();

            if (ChatService.ACTION_START.equals(action)) {
                // Dropping the reference does not stop an earlier MyThread; it keeps running until
                // bStart turns false.
                if (thread != null) {
                    thread = null;
                }
                thread = new MyThread();

                ChatService.bStart = true;
                thread.start();

            } else if (ChatService.ACTION_STOP.equals(action)) {
                // The thread is not interrupted, so it exits only after its current sleep
                // finishes.
                ChatService.bStart = false;

                if (thread != null)
                    thread = null;

            }
        }
    }

    public static void startAction(Context context) {
    }

    public static void stopAction(Context context) {
    }

    class MyThread extends Thread {
        @Override
        public void run() {
            while (ChatService.bStart) {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
