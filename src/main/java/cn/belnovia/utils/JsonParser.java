package cn.belnovia.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the text out of a dictation result of the speech service: the result JSON holds the words
 * in "ws", each with its candidates in "cw"; the first candidate's "w" of every word is joined.
 */
public class JsonParser {

	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				text.append(items.getJSONObject(0).getString("w"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
