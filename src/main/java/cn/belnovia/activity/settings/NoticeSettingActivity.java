/*
 * Lets the user turn new-message notification, sound and vibration on or off. At start, each
 * switch is read from the "belnovia" preference file, or from the chat SDK's options when nothing
 * is stored. Each click flips the flag, updates the SDK options and saves "1" or "0". initView
 * must run before initData, which sets chatOptions, the object onClick changes.
 */
package cn.belnovia.activity.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.utils.PreferenceUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.List;

public class NoticeSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private RadioButton rb_sound;
	private RadioButton rb_vibrate;
	private RadioButton rb_notice;
	private LinearLayout ll_sound;
	private LinearLayout ll_vibrate;
	private boolean isVibrate;
	private boolean isSound;
	private boolean isNotice;
	private EMChatOptions chatOptions;
	private PreferenceUtils preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_setting);

		initView();
		initData();
		initListeners();
	}

	private void initView() {
		ll_vibrate = (LinearLayout) findViewById(R.id.ll_vibrate);
		ll_sound = (LinearLayout) findViewById(R.id.ll_sound);
		rb_sound = (RadioButton) findViewById(R.id.rb_sound);
		rb_vibrate = (RadioButton) findViewById(R.id.rb_vibrate);
		rb_notice = (RadioButton) findViewById(R.id.rb_notice);
	}

	private void initListeners() {
		rb_sound.setOnClickListener(this);
		rb_vibrate.setOnClickListener(this);
		rb_notice.setOnClickListener(this);
	}

	private void initData() {
		preference = PreferenceUtils.getInstance(this, "belnovia",
				Context.MODE_APPEND);
		String strNotice = preference.getStringValue("is_notice");
		String strSound = preference.getStringValue("is_sound");
		String strVibrate = preference.getStringValue("is_vibrate");
		textView_title.setText(getString(R.string.notice_setting));

		// An empty stored value falls back to the chat SDK's current option
		chatOptions = EMChatManager.getInstance().getChatOptions();
		// A stored "1" means on; any other non-empty value, such as "0", means off.
		isNotice = "".equals(strNotice)?chatOptions.getNotifyBySoundAndVibrate():"1".equals(strNotice)?true:false;
	    isSound = "".equals(strSound)?chatOptions.getNoticedBySound():"1".equals(strSound)?true:false;
		isVibrate = "".equals(strVibrate)?chatOptions.getNoticedByVibrate():"1".equals(strVibrate)?true:false;

		rb_notice.setChecked(isNotice);
		rb_sound.setChecked(isSound);
		rb_vibrate.setChecked(isVibrate);
		// The sound and vibrate rows are shown only while notifications are on.
		ll_sound.setVisibility(isNotice ? View.VISIBLE : View.GONE);
		ll_vibrate.setVisibility(isNotice ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		// 接收新消息
		case R.id.rb_notice:
			// The flag is flipped by hand and pushed to the button, because clicking a checked
			// RadioButton would not uncheck it.
			isNotice = isNotice ? false : true;
			rb_notice.setChecked(isNotice);
			chatOptions.setNotifyBySoundAndVibrate(isNotice);
			// Changing the notice switch also gives the SDK the ids of groups marked as muted.
			chatOptions.setReceiveNotNoifyGroup(getAllNotNoifyGroup());
			ll_sound.setVisibility(isNotice ? View.VISIBLE : View.GONE);
			ll_vibrate.setVisibility(isNotice ? View.VISIBLE : View.GONE);
			// Saving "1" or "0" makes initData restore this choice next time instead of reading
			// the SDK option.
			preference.setStringValue("is_notice", isNotice?"1":"0");
			break;
		// 声音
		case R.id.rb_sound:
			isSound = isSound ? false : true;
			rb_sound.setChecked(isSound);
			chatOptions.setNoticeBySound(isSound);
			preference.setStringValue("is_sound", isSound?"1":"0");
			break;
		// 震动
		case R.id.rb_vibrate:
			isVibrate = isVibrate ? false : true;
			rb_vibrate.setChecked(isVibrate);
			chatOptions.setNoticedByVibrate(isVibrate);
			preference.setStringValue("is_vibrate", isVibrate?"1":"0");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Collects ids of joined groups whose entry, keyed by the group id in the account's own file
	 * (where GroupDetailsActivity stores it), is exactly "0".
	 */
	public List<String> getAllNotNoifyGroup(){
		List<String> list = new ArrayList<String>();
		List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
		PreferenceUtils groupPreference = PreferenceUtils.open(this, "belnovia" + App.getInstance().getAccount(), Context.MODE_APPEND);
		// Only groups the SDK returns from getAllGroups are checked, so a muted id absent from
		// that list is not returned.
		for (EMGroup group : groups) {
			if(groupPreference.getStringValue(group.getGroupId()).equals("0")){
				list.add(group.getGroupId());
			}
		}
		return list;
	}

}
