package cn.belnovia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat smileys: a smiley travels as its text code (the chat service's set, "[):]" and so on) and
 * is shown as an image span over that code. The image is the smiley's emoji drawn into a bitmap,
 * so the text of a span is still its code.
 */
public class SmileUtils {

	/** The smiley codes, in the order the chat screen's emoji panel shows them. */
	public static final String ee_1 = "[):]";
	public static final String ee_2 = "[:D]";
	public static final String ee_3 = "[;)]";
	public static final String ee_4 = "[:-o]";
	public static final String ee_5 = "[:p]";
	public static final String ee_6 = "[(H)]";
	public static final String ee_7 = "[:@]";
	public static final String ee_8 = "[:s]";
	public static final String ee_9 = "[:$]";
	public static final String ee_10 = "[:(]";
	public static final String ee_11 = "[:'(]";
	public static final String ee_12 = "[:|]";
	public static final String ee_13 = "[(a)]";
	public static final String ee_14 = "[8o|]";
	public static final String ee_15 = "[8-|]";
	public static final String ee_16 = "[+o(]";
	public static final String ee_17 = "[<o)]";
	public static final String ee_18 = "[|-)]";
	public static final String ee_19 = "[*-)]";
	public static final String ee_20 = "[:-#]";
	public static final String ee_21 = "[:-*]";
	public static final String ee_22 = "[^o)]";
	public static final String ee_23 = "[8-)]";
	public static final String ee_24 = "[(|)]";
	public static final String ee_25 = "[(u)]";
	public static final String ee_26 = "[(S)]";
	public static final String ee_27 = "[(*)]";
	public static final String ee_28 = "[(#)]";
	public static final String ee_29 = "[(R)]";
	public static final String ee_30 = "[({)]";
	public static final String ee_31 = "[(})]";
	public static final String ee_32 = "[(k)]";
	public static final String ee_33 = "[(F)]";
	public static final String ee_34 = "[(W)]";
	public static final String ee_35 = "[(D)]";

	/** Smiley code -> the emoji drawn for it. */
	private static final Map<String, String> emoticons = new LinkedHashMap<String, String>();
	private static final Pattern pattern;
	private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	static {
		emoticons.put(ee_1, "😊");
		emoticons.put(ee_2, "😃");
		emoticons.put(ee_3, "😉");
		emoticons.put(ee_4, "😮");
		emoticons.put(ee_5, "😋");
		emoticons.put(ee_6, "😎");
		emoticons.put(ee_7, "😡");
		emoticons.put(ee_8, "😖");
		emoticons.put(ee_9, "😳");
		emoticons.put(ee_10, "😞");
		emoticons.put(ee_11, "😭");
		emoticons.put(ee_12, "😐");
		emoticons.put(ee_13, "😇");
		emoticons.put(ee_14, "😬");
		emoticons.put(ee_15, "😆");
		emoticons.put(ee_16, "😱");
		emoticons.put(ee_17, "🎅");
		emoticons.put(ee_18, "😴");
		emoticons.put(ee_19, "😕");
		emoticons.put(ee_20, "😷");
		emoticons.put(ee_21, "😯");
		emoticons.put(ee_22, "😏");
		emoticons.put(ee_23, "😑");
		emoticons.put(ee_24, "💖");
		emoticons.put(ee_25, "💔");
		emoticons.put(ee_26, "🌙");
		emoticons.put(ee_27, "🌟");
		emoticons.put(ee_28, "🌞");
		emoticons.put(ee_29, "🌈");
		emoticons.put(ee_30, "😚");
		emoticons.put(ee_31, "😍");
		emoticons.put(ee_32, "💋");
		emoticons.put(ee_33, "🌹");
		emoticons.put(ee_34, "🍂");
		emoticons.put(ee_35, "👍");
		StringBuilder regex = new StringBuilder();
		for (String code : emoticons.keySet()) {
			if (regex.length() > 0) {
				regex.append('|');
			}
			regex.append(Pattern.quote(code));
		}
		pattern = Pattern.compile(regex.toString());
	}

	/**
	 * The text with every smiley code covered by its image.
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		Matcher matcher = pattern.matcher(spannable);
		while (matcher.find()) {
			spannable.setSpan(new ImageSpan(context, getImage(context, matcher.group())), matcher.start(),
					matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	private static synchronized Bitmap getImage(Context context, String code) {
		Bitmap bitmap = images.get(code);
		if (bitmap == null) {
			int size = (int) (20 * context.getResources().getDisplayMetrics().density);
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setTextSize(size * 0.8f);
			paint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			new Canvas(bitmap).drawText(emoticons.get(code), size / 2f, (size - metrics.ascent - metrics.descent) / 2f, paint);
			images.put(code, bitmap);
		}
		return bitmap;
	}
}
