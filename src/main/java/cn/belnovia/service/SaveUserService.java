package cn.belnovia.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.push.PushModel;

import com.alibaba.fastjson.JSON;

/**
 * 
* @类名称 SaveUserService.java
* @类描述 保存用户信息（请求添加好友，被接化后，对方请求添加好友的请求也会相应被同意）
 */
public class SaveUserService extends IntentService {

	public SaveUserService(String name) {
		super(name);
	}

	/**
	 * Android needs this public no-argument constructor to create the service.
	 */
	public SaveUserService() {
		super(SaveUserService.class.toString());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String extras = intent.getExtras().getString("extra");
		PushModel model = JSON.parseObject(extras, PushModel.class);
		saveContent(model);
	}

	private void saveContent(PushModel model) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The default preferences hold the user's JSON under their userId. A missing or empty
		// value means nothing is saved or broadcast.
		if (preferences.getString(model.getUserId(), "").length() > 0) {
			UserInfo user = JSON.parseObject(preferences.getString(model.getUserId(), ""), UserInfo.class);
			ContactListManager.getInstance().saveOrUpdateUser(user);
			Intent intent = new Intent();
			intent.setAction("friendRequestSucc");
			sendBroadcast(intent);
			// remove() deletes only this user's key from the default preferences.
			preferences.edit().remove(model.getUserId()).commit();
		}
	}
}
