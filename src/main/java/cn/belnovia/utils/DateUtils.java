/*
 * Parses timestamps in the "yyyy-MM-dd HH:mm:ss" pattern and turns them into epoch milliseconds,
 * Calendars or display strings. Formatters are created on each call, so the methods share no
 * state. Every method that parses catches the parse failure and returns a fallback, which is 0,
 * "", null or the current time depending on the method.
 */
package cn.belnovia.utils;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	/**
	 * Returns epoch milliseconds, or 0 for an empty, null or unparseable string.
	 */
	public static long converToTimeLong(String sDate) {
		if (!TextUtils.isEmpty(sDate)) {
			SimpleDateFormat simpleFt = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date date = null;
			try {
				date = simpleFt.parse(sDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (date != null) {
				return date.getTime();
			}
		}
		return 0;
	}

	public static String formatDate(String sDate) {
		SimpleDateFormat simpleFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleFt2 = new SimpleDateFormat("HH:mm");
		DateFormat f = new DateFormat();
		String sResult = "";
		try {
			Date date = simpleFt.parse(sDate);
			// Keeps only the time of day, so a string ending in "14:05:09" becomes "14:05".
			sResult = simpleFt2.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}

	/**
	 * Renders the instant in the device's default time zone as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String convertShowDate(long mill) {
		Date date = new Date(mill);
		String strs = "";

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strs = sdf.format(date);
			FormateDate(strs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	/**
	 * Gives the age of the date as a single unit, the largest non-zero one of days, hours and
	 * minutes: 1 day 3 hours gives "1天", 2 h 30 min gives "2小时" and 45 min gives "45分钟". A null
	 * date returns null.
	 */
	public static String differenceTimes(Date date) {
		String str = null;
		if (date != null) {
			// 当前时间
			Date currentTime = new Date();
			long cutime = currentTime.getTime() - date.getTime();// 毫秒
			long days = cutime / (1000 * 60 * 60 * 24);// 获取天
			if (days > 0) {
				str = String.valueOf(days) + "天";
			} else {
				// Remainder after whole days, divided by the milliseconds in an hour.
				long hours = (cutime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60));
				if (hours > 0) {
					str = String.valueOf(hours) + "小时";
				} else {
					long minutes = ((cutime % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60) / (1000 * 60));
					str = String.valueOf(minutes) + "分钟";
				}
			}
		}
		return str;
	}

	public static String formatDate1(String sDate) {
		SimpleDateFormat simpleFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleFt2 = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat f = new DateFormat();
		String sResult = "";
		try {
			Date date = simpleFt.parse(sDate);
			sResult = simpleFt2.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sResult;
	}

	/**
	 * The pattern uses "HH" (24-hour clock). If parsing fails, the calendar holds the current
	 * time.
	 */
	public static Calendar getCalendarByString(String sDate) {
		Calendar cal = Calendar.getInstance();

		Date date = new Date();
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date = ft.parse(sDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.setTime(date);

		return cal;
	}

	/**
	 * Unlike getCalendarByString, a parse failure yields null rather than the current time.
	 */
	public static Calendar getCalendarByStringCheckNull(String sDate) {
		Calendar cal = null;
		try {

			cal = Calendar.getInstance();

			Date date = new Date();
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			date = ft.parse(sDate);

			cal.setTime(date);
		} catch (ParseException e) {

			return null;
		}

		return cal;
	}

	/**
	 * Builds a relative label for a time: earlier years get the full Chinese date, today gets
	 * "HH:mm", yesterday gets "昨天 HH:mm" and older dates in this year get "MM/dd HH:mm". Empty or
	 * unparseable input returns null.
	 */
	public static String FormateDate(String dateStr) {
		String _stt = null;
		if (TextUtils.isEmpty(dateStr)) {
			return _stt;

		} else {
			try {

				SimpleDateFormat simpleFt = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				SimpleDateFormat simpleFt1 = new SimpleDateFormat("yyyy-MM-dd");

				SimpleDateFormat simpleFt2 = new SimpleDateFormat("HH:mm");
				SimpleDateFormat simpleFt3 = new SimpleDateFormat("MM/dd HH:mm");

				SimpleDateFormat simpleFt4 = new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm");

				Date date = simpleFt.parse(dateStr);
				long theDayLong = date.getTime();

				// Parsing with the date-only pattern ignores the trailing time and gives midnight
				// of that day, which is used for the year comparison.
				Date theDay = simpleFt1.parse(dateStr);

				// 当前时间
				Date currentDay = new Date();
				// The format-then-parse round trip truncates now to today's midnight, the boundary
				// for "today".
				String currenDayString = simpleFt1.format(currentDay);
				Date currentDay2 = simpleFt1.parse(currenDayString);
				long currentDayL = currentDay2.getTime();

				if (theDay.getYear() < currentDay2.getYear()) {
					_stt = simpleFt4.format(date);

				} else {
					if (theDayLong > currentDayL) {
						_stt = simpleFt2.format(date);
					} else if (theDayLong > currentDayL - 86400000) {
						_stt = "昨天 " + simpleFt2.format(date);

					} else if (theDayLong < currentDayL - 86400000) {
						_stt = simpleFt3.format(date);

					}
				}
			} catch (ParseException e) {
				return _stt;
			}
		}
		return _stt;
	}

	public static String formatDateForChat(String sDate) {
		SimpleDateFormat simpleFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleFt2 = new SimpleDateFormat("MM-dd HH:mm:ss");
		DateFormat f = new DateFormat();
		String sResult = "";
		try {
			Date date = simpleFt.parse(sDate);
			// Drops the year and keeps the seconds.
			sResult = simpleFt2.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}

	public static String getFormatDateOnIndex(String sDate) {
		SimpleDateFormat simpleFt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String sResult = "";
		try {
			Date date = simpleFt.parse(sDate);
			// Any parse failure leaves the result as "".
			sResult = getStr(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sResult;
	}

	public static String getStr(Date day) {
		SimpleDateFormat HourMinute = new SimpleDateFormat("HH:mm");
		String returnStr = "";
		if (day != null) {
			Date cur = new Date();
			// Compares only the day-of-month numbers: 0 means today, 1 means yesterday, and
			// anything else falls to the full date.
			switch (cur.getDate() - day.getDate()) {
			case 0:
				// Hours below 12 get "上午" and the rest get "下午", placed ahead of a 24-hour HH:mm.
				returnStr = (day.getHours() < 12 ? "上午" : "下午") + " "
						+ HourMinute.format(day).toString();
				break;
			case 1:
				returnStr = "昨天" + " " + HourMinute.format(day).toString();
				break;
			default:
				// getYear counts from 1900 and getMonth from 0, hence the offsets; the month and
				// day are not zero-padded.
				returnStr = day.getYear() + 1900 + "-" + (day.getMonth() + 1)
						+ "-" + day.getDate();
				break;
			}
		}
		return returnStr;
	}
}
