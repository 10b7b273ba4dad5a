// Stand-in for the Easemob chat SDK's DateUtils: the time label of chat rows, and whether two
// messages are close enough in time to share one label.
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	private static final long CLOSE_ENOUGH_MILLIS = 30 * 1000;

	/** "HH:mm" for today, "昨天 HH:mm" for yesterday, otherwise "M月d日 HH:mm". */
	public static String getTimestampString(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		String pattern;
		if (sameDay(day, today)) {
			pattern = "HH:mm";
		} else {
			today.add(Calendar.DAY_OF_MONTH, -1);
			pattern = sameDay(day, today) ? "昨天 HH:mm" : "M月d日 HH:mm";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static boolean isCloseEnough(long time1, long time2) {
		return Math.abs(time1 - time2) < CLOSE_ENOUGH_MILLIS;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
