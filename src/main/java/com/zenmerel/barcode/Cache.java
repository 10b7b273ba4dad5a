/*
 * Static helpers. One converts dp values to pixels using the current display density. The others
 * read the current local time of day, either as a Date or as a six-digit string.
 */
package com.zenmerel.barcode;

import android.content.Context;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Cache {
	/**
	 * 是否是 app只读
	 */
	public static boolean FILE_RO = false; // 是否只读

	public static int dip2px(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive input to the nearest pixel: 10 at density
		// 2.75 gives 28.
		return (int) (pxValue * scale + 0.5f);
	}

	public static Date getNowDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String dateString = formatter.format(currentTime);
		ParsePosition pos = new ParsePosition(0);
		// Formatting and then parsing back drops the calendar day, so the returned Date falls on
		// the epoch day.
		Date currentTime_2 = formatter.parse(dateString, pos);
		return currentTime_2;
	}

	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("HHmmss");
		String dateString = formatter.format(currentTime);
		// Returns the time as six digits, for example 14:05:09 becomes "140509".
		return dateString;
	}
}
