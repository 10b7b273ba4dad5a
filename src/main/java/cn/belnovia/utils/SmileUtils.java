package cn.belnovia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Chat smileys: a smiley travels as its text code (the chat service's set, "[):]" and so on) and
 * is shown as an image span over that code. The image is the smiley's emoji drawn into a bitmap,
 * so the text of a span is still its code.
 */
public class SmileUtils {

	/** Each smiley's code and its emoji, in the order of the chat screen's emoji panel. */
	private static final String[][] SMILEYS = {
			{ "[):]", "😊" },
			{ "[:D]", "😃" },
			{ "[;)]", "😉" },
			{ "[:-o]", "😮" },
			{ "[:p]", "😋" },
			{ "[(H)]", "😎" },
			{ "[:@]", "😡" },
			{ "[:s]", "😖" },
			{ "[:$]", "😳" },
			{ "[:(]", "😞" },
			{ "[:'(]", "😭" },
			{ "[:|]", "😐" },
			{ "[(a)]", "😇" },
			{ "[8o|]", "😬" },
			{ "[8-|]", "😆" },
			{ "[+o(]", "😱" },
			{ "[<o)]", "🎅" },
			{ "[|-)]", "😴" },
			{ "[*-)]", "😕" },
			{ "[:-#]", "😷" },
			{ "[:-*]", "😯" },
			{ "[^o)]", "😏" },
			{ "[8-)]", "😑" },
			{ "[(|)]", "💖" },
			{ "[(u)]", "💔" },
			{ "[(S)]", "🌙" },
			{ "[(*)]", "🌟" },
			{ "[(#)]", "🌞" },
			{ "[(R)]", "🌈" },
			{ "[({)]", "😚" },
			{ "[(})]", "😍" },
			{ "[(k)]", "💋" },
			{ "[(F)]", "🌹" },
			{ "[(W)]", "🍂" },
			{ "[(D)]", "👍" },
	};

	/** Smiley code -> the emoji drawn for it. */
	private static final Map<String, String> emoticons = new LinkedHashMap<String, String>();
	private static final Pattern pattern;
	private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

	static {
		for (String[] smiley : SMILEYS) {
			emoticons.put(smiley[0], smiley[1]);
		}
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
	 * The smiley codes, in the panel's order.
	 */
	public static List<String> getCodes() {
		return new ArrayList<String>(emoticons.keySet());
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
