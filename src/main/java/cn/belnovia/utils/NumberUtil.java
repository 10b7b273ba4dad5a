package cn.belnovia.utils;

import java.util.regex.Pattern;

/**
 * Telephone number checks for mainland China.
 */
public class NumberUtil {

	/** 11 digits starting with 1 and a second digit 3-9. */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** A fixed line: area code 0 plus 2-3 digits, an optional "-", then 7-8 digits. */
	private static final Pattern PHONE = Pattern.compile("^0\\d{2,3}-?\\d{7,8}$");

	public static boolean isMobile(String number) {
		return number != null && MOBILE.matcher(number).matches();
	}

	public static boolean isPhone(String number) {
		return number != null && PHONE.matcher(number).matches();
	}
}
