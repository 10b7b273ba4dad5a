package cn.belnovia.utils;

import android.util.Log;

/**
 * Small helpers of the second request stack and the chat list.
 */
public class ClickUtils {

	public static String getStackTraceString(Throwable e) {
		return Log.getStackTraceString(e);
	}

	/**
	 * The name as it is shown: "" for none.
	 */
	public static String toDisplayName(String name) {
		return name == null ? "" : name.trim();
	}
}
