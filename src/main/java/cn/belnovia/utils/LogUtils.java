package cn.belnovia.utils;

import android.util.Log;

/**
 * Logcat output with a tag.
 */
public class LogUtils {

	public static void logi(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void logw(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void logw(Class<?> clazz, String msg) {
		logw(clazz.getSimpleName(), msg);
	}

	public static void loge(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
