package cn.belnovia.utils;

import android.util.Log;

import cn.belnovia.App;

/**
 * log writes a debug line; show tells the user a short message as a toast.
 */
public class DebugLog {

	private static final String TAG = "DebugLog";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void show(String msg) {
		App.showToast(msg);
	}
}
