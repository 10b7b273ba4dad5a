// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: there is no speaker here. Speaking a
// text tells the listener it began and completed (no error), posted to the main thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Runnable speaking;

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (initListener != null) {
			synthesizer.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startSpeaking(final String text, final SynthesizerListener listener) {
		stopSpeaking();
		speaking = new Runnable() {
			@Override
			public void run() {
				speaking = null;
				listener.onSpeakBegin();
				listener.onSpeakProgress(100, 0, text.length());
				listener.onCompleted(null);
			}
		};
		mainHandler.post(speaking);
		return ErrorCode.SUCCESS;
	}

	public void stopSpeaking() {
		if (speaking != null) {
			mainHandler.removeCallbacks(speaking);
			speaking = null;
		}
	}

	public boolean destroy() {
		stopSpeaking();
		return true;
	}
}
