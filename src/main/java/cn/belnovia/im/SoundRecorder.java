/*
 * Voice recorder that adds a 60-second limit. Starting a recording launches a one-second timer
 * that counts down and reports the last seconds to the caller's Handler with what 1002. When time
 * runs out it asks the Handler to stop with what 1001. Stopping or discarding cancels the timer
 * and resets the count.
 */
package cn.belnovia.im;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.easemob.util.VoiceRecorder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 录音控件
 * </P>
 */
public class SoundRecorder extends VoiceRecorder {
    private Timer timer;
    private TimerTask timerTask;
    private int recordingSeconds = 60; // 语音最长允许录制60s
    private int laveSeconds = 10; // 剩余10s时开始提示用户
    private Handler myHandler;

    public SoundRecorder(Handler handler) {
        super(handler);
        myHandler = handler;
    }

    @Override
    public String startRecording(String path, String toChatUsername, Context context) {
        schedule();
        return super.startRecording(path, toChatUsername, context);
    }

    @Override
    public int stopRecoding() {
        cancel();
        return super.stopRecoding();
    }

    @Override
    public void discardRecording() {
        cancel();
        super.discardRecording();
    }

    private void schedule() {
        // A cancelled Timer cannot be scheduled again, so each recording gets a new one.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Post-decrement compares the old value. Ticks start at once and repeat every
                // second, so the 51st tick sees 10 and sends arg1 9. The 61st tick sends -1 and
                // then 1001, which repeats on every later tick until cancel runs.
                if (recordingSeconds-- <= laveSeconds) {
                    Message msg = new Message();
                    msg.what = 1002;
                    msg.arg1 = recordingSeconds;
                    // 在后台发消息去刷新UI
                    myHandler.sendMessage(msg);
                }
                if (recordingSeconds < 0) {
                    myHandler.sendEmptyMessage(1001);// 用来停止录音用
                }
            }
        };

        timer.schedule(timerTask, 0, 1000);
    }

    public void cancel() {
        recordingSeconds = 60;// 初始化
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (timer != null) {
            timer.cancel();
        }

    }

    /**
     * Turns true one tick before the first 1002 message, when the count reaches 10.
     */
    public boolean isCountDown() {
        return recordingSeconds <= laveSeconds;
    }
}
