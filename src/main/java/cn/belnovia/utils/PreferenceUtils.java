/*
 * Wraps Android SharedPreferences for reading and writing string, int and boolean values with
 * fixed defaults. getInstance hands out one shared object, and each getInstance or set call
 * switches which file that object uses, so every holder of it reads and writes whichever file was
 * named last. open makes a separate object fixed to one file. Each instance caches the
 * SharedPreferences it has fetched by name, and every put commits synchronously. The two static
 * JSON helpers bypass both the instance and its cache.
 */
package cn.belnovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtils {

	private Context cxt;

	//缓存已使用的SharedPreferences，同名的只获取一次
	private Map<String, SharedPreferences> map = new HashMap<String, SharedPreferences>();
	/**
	 * The file that every get and put method works on. It is null until prepare has run, which
	 * getInstance and open both do before returning.
	 */
	private SharedPreferences share;

	private static PreferenceUtils mPreferenceUtils;

	private PreferenceUtils(Context cxt) {
		this.cxt = cxt;
	}

	/**
	 * The first call's Context is kept for the life of the process. Later calls reuse it and only
	 * repoint share, e.g. getInstance(c, "a", m) then getInstance(c, "b", m) leaves both returned
	 * references writing to "b".
	 */
	public static PreferenceUtils getInstance(Context cxt, String preferenceName, int model) {
		if (mPreferenceUtils == null)
			mPreferenceUtils = new PreferenceUtils(cxt);
		mPreferenceUtils.prepare(preferenceName, model);
		return mPreferenceUtils;
	}

	/**
	 * The mode is used only the first time a name is seen; later calls with the same name get the
	 * cached object whatever mode they pass.
	 */
	private void prepare(String preferenceName, int model) {
		share = map.get(preferenceName);
		if (share == null) {
			share = cxt.getSharedPreferences(preferenceName, model);
			map.put(preferenceName, share);
		}
	}

	public void set(String preferenceName, int model) {
		prepare(preferenceName, model);
	}

	/**
	 * A PreferenceUtils of its own over the named file: later getInstance or set calls do not
	 * move it to another file.
	 */
	public static PreferenceUtils open(Context cxt, String preferenceName, int model) {
		PreferenceUtils preferenceUtils = new PreferenceUtils(cxt);
		preferenceUtils.prepare(preferenceName, model);
		return preferenceUtils;
	}

	public static PreferenceUtils getPreferences(Context cxt, String preferenceName, int model) {
		return open(cxt, preferenceName, model);
	}

	public String getString(String key) {
		return getStringValue(key);
	}

	public String getString(String key, String defValue) {
		return getStringValue(key, defValue);
	}

	public void putString(String key, String value) {
		setStringValue(key, value);
	}

	public void putInt(String key, int value) {
		setIntValue(key, value);
	}

	public boolean getBoolean(String key) {
		return getBooleanValue(key);
	}

	public void putBoolean(String key, boolean value) {
		setBooleanValue(key, value);
	}

	/**
	 * The JSON text a screen cached under key in the named file, "" when there is none.
	 */
	public static String getFCJson(Context cxt, String preferenceName, String key) {
		return cxt.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Caches the object as JSON text under key in the named file.
	 */
	public static void setSaveFCJson(Context cxt, Object data, String preferenceName, String key) {
		cxt.getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit()
				.putString(key, JSON.toJSONString(data)).commit();
	}

	public void setStringValue(String key, String value) {
		share.edit().putString(key, value).commit();
	}

	public String getStringValue(String key) {
		String value = "";
		try {
			value = share.getString(key, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getStringValue(String key, String defValue) {
		String value = defValue;
		try {
			value = share.getString(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setIntValue(String key, int value) {
		share.edit().putInt(key, value).commit();
	}

	public int getIntValue(String key) {
		int value = 0;
		try {
			value = share.getInt(key, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public int getIntValue(String key, int defValue) {
		int value = defValue;
		try {
			value = share.getInt(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public void setBooleanValue(String key, boolean value) {
		share.edit().putBoolean(key, value).commit();
	}

	/**
	 * Unlike the other getters, a missing key reads as true, not false.
	 */
	public boolean getBooleanValue(String key) {
		boolean value = true;
		try {
			value = share.getBoolean(key, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public boolean getBooleanValue(String key, boolean defValue) {
		boolean value = defValue;
		try {
			value = share.getBoolean(key, defValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
