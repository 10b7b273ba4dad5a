// Stand-in for the iFlytek speech SDK's RecognizerDialog: the dictation dialog, without a window.
// show() starts a session on its own SpeechRecognizer, so SpeechRecognizer.deliverResult feeds it;
// results and errors go to the dialog listener.
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

public class RecognizerDialog {

	private final SpeechRecognizer recognizer;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
		recognizer = SpeechRecognizer.createRecognizer(context, initListener);
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final RecognizerDialogListener target = listener;
		recognizer.startListening(new RecognizerListener() {
			@Override
			public void onBeginOfSpeech() {
			}

			@Override
			public void onEndOfSpeech() {
			}

			@Override
			public void onError(SpeechError error) {
				if (target != null) {
					target.onError(error);
				}
			}

			@Override
			public void onResult(RecognizerResult result, boolean isLast) {
				if (target != null) {
					target.onResult(result, isLast);
				}
			}

			@Override
			public void onVolumeChanged(int volume) {
			}

			@Override
			public void onEvent(int eventType, int arg1, int arg2, String msg) {
			}
		});
	}
}
