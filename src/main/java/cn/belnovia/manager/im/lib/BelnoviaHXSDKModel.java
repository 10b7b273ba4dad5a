/*
 * Supplies the chat SDK with this app's login details and message alert settings. The chat id and
 * password are kept in the app's default shared preferences under fixed keys. The notification,
 * sound, vibrate and speaker flags go to a PreferenceUtils store whose name is "belnovia" followed
 * by the current App account. That store is looked up once, in the constructor, so the account
 * must already be known when the model is built. Debug mode is always on and the SDK friend roster
 * is never used.
 */
package cn.belnovia.manager.im.lib;

import android.content.Context;
import android.preference.PreferenceManager;

import cn.belnovia.App;
import cn.belnovia.utils.PreferenceUtils;

public class BelnoviaHXSDKModel extends HXSDKModel {

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	private PreferenceUtils preferenceUtils;

	protected Context context = null;
	
	public BelnoviaHXSDKModel(Context context){
		this.context = context;
		// Because the store is fixed here, a later change of App account does not move the
		// settings to another store until a new model is built.
		preferenceUtils = getPreference();
	}
	
	private PreferenceUtils getPreference(){
		return PreferenceUtils.getInstance(context, "belnovia"+App.getInstance().getAccount(), Context.MODE_APPEND);
	}

	@Override
	public String getHXId() {
		// Gives null when no id has been saved. HXSDKHelper then keeps asking on each call, since
		// it caches only non-null values.
		String hxId = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_USERNAME, null);
		return hxId;
	}

	@Override
	public String getPwd() {
		String pwd = PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PWD, null);
		return pwd;
	}

	@Override
	public boolean savePassword(String paramString) {
		// commit() writes at once and reports success. HXSDKHelper updates its cached password
		// only when this returns true.
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_PWD, paramString).commit();
	}

	@Override
	public boolean saveHXId(String paramString) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_USERNAME, paramString)
				.commit();
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}

	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	@Override
	public boolean getSettingMsgNotification() {
		return preferenceUtils.getBoolean("is_notice");
	}

	@Override
	public boolean getSettingMsgSound() {
		return preferenceUtils.getBoolean("is_sound");
	}

	@Override
	public boolean getSettingMsgVibrate() {
		return preferenceUtils.getBoolean("is_vibrate");
	}

	@Override
	public boolean getSettingMsgSpeaker() {
		// The key "is_speeker" must stay spelled the same in the setter, or reads and writes would
		// use different entries.
		return preferenceUtils.getBoolean("is_speeker");
	}

	@Override
	public void setSettingMsgNotification(boolean paramBoolean) {
		preferenceUtils.putBoolean("is_notice", paramBoolean);
	}

	@Override
	public void setSettingMsgSound(boolean paramBoolean) {
		preferenceUtils.putBoolean("is_sound", paramBoolean);
	}

	@Override
	public void setSettingMsgVibrate(boolean paramBoolean) {
		preferenceUtils.putBoolean("is_vibrate", paramBoolean);
	}

	@Override
	public void setSettingMsgSpeaker(boolean paramBoolean) {
		preferenceUtils.putBoolean("is_speeker", paramBoolean);
	}

	@Override
	public String getAppProcessName() {
		// The package name is used as the process name.
		return context.getPackageName();
	}
}
