package cn.belnovia.utils;

import android.util.Log;

/**
 * Logcat output with a tag; sout prints to standard output.
 */
public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void sout(String tag, String msg) {
		System.out.println(tag + ": " + msg);
	}
}
