// Stand-in for the Easemob chat SDK's EMChat: start-up of the in-memory chat stand-in. It keeps
// the application context, and a stored user name and password sign in again at init, as an
// auto-login would. When the app says it is ready, the signed-in account gets what was kept for it.
package com.easemob.chat;

import android.content.Context;
import android.text.TextUtils;

public class EMChat {

	private static final EMChat instance = new EMChat();

	private Context appContext;
	private String userName;
	private String password;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			EMChatManager.getInstance().signIn(userName);
		}
	}

	public Context getAppContext() {
		return appContext;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The app has registered its receivers and listeners: the messages kept for the account come in. */
	public void setAppInited() {
		EMChatManager.getInstance().handInKept();
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void setEnv(EMChatConfig.EMEnvMode mode) {
	}

	public void setDebugMode(boolean debugMode) {
	}
}
