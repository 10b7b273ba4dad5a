// Stand-in for the iFlytek speech SDK's SpeechRecognizer: there is no microphone or cloud here.
// startListening begins a session (onBeginOfSpeech); the recognized text is handed in through
// deliverResult (the test entry point), which gives it to the listening session's onResult as the
// dictation JSON the SDK sends: {"sn":1,"ls":true,"bg":0,"ed":0,"ws":[{"bg":0,"cw":[{"sc":0,"w":"text"}]}]}.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizer {

	/** The session results go to: the recognizer that started listening last. */
	private static SpeechRecognizer session;

	private RecognizerListener listener;
	private boolean listening;
	private int sn;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
		SpeechRecognizer recognizer = new SpeechRecognizer();
		if (initListener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					initListener.onInit(ErrorCode.SUCCESS);
				}
			});
		}
		return recognizer;
	}

	public boolean setParameter(String key, String value) {
		return true;
	}

	public int startListening(RecognizerListener listener) {
		synchronized (SpeechRecognizer.class) {
			this.listener = listener;
			listening = true;
			sn = 0;
			session = this;
		}
		listener.onBeginOfSpeech();
		return ErrorCode.SUCCESS;
	}

	public boolean isListening() {
		return listening;
	}

	/** Stops recording; results still to come are delivered. */
	public void stopListening() {
		listening = false;
	}

	/** Ends the session; nothing more is delivered. */
	public void cancel() {
		synchronized (SpeechRecognizer.class) {
			listening = false;
			if (session == this) {
				session = null;
			}
		}
	}

	public boolean destroy() {
		cancel();
		return true;
	}

	/**
	 * Test entry point: recognized text for the current session, delivered on the calling thread
	 * as onResult(result, isLast); the last piece ends the session. Returns false when no session
	 * is open.
	 */
	public static boolean deliverResult(String text, boolean isLast) {
		SpeechRecognizer recognizer;
		RecognizerListener target;
		int number;
		synchronized (SpeechRecognizer.class) {
			recognizer = session;
			if (recognizer == null) {
				return false;
			}
			target = recognizer.listener;
			number = ++recognizer.sn;
			if (isLast) {
				recognizer.listening = false;
				session = null;
			}
		}
		target.onResult(new RecognizerResult(resultJson(text, number, isLast)), isLast);
		return true;
	}

	private static String resultJson(String text, int number, boolean isLast) {
		try {
			JSONObject word = new JSONObject().put("sc", 0).put("w", text);
			JSONObject ws = new JSONObject().put("bg", 0).put("cw", new JSONArray().put(word));
			return new JSONObject().put("sn", number).put("ls", isLast).put("bg", 0).put("ed", 0)
					.put("ws", new JSONArray().put(ws)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
