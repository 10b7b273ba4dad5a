package cn.belnovia.utils;

import java.util.regex.Pattern;

/**
 * Checks on text the user typed.
 */
public class CodeAuth {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/**
	 * true when the text holds a Chinese character.
	 */
	public static boolean verifyCNString(String text) {
		return text != null && CHINESE.matcher(text).find();
	}
}
