/*
 * Settings menu screen whose rows each open another settings screen, except the exit row, which
 * calls logout. setView must run before setListener, because the listeners are attached to the row
 * fields that setView fills.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.LanguageActivity;

/**
 * This activity is the click listener for every row, and onClick chooses the action by view id.
 */
public class OtherSetActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout bt_duoyuyan;
	private LinearLayout bt_zhanghaorenzheng;
	private LinearLayout bt_qiuyingmima;
	private LinearLayout bt_blacklist;
	private LinearLayout bt_yinsi;
	private LinearLayout bt_feedback;
	private LinearLayout bt_about;
	private LinearLayout bt_exit;
	private LinearLayout bt_noticesetting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_set);
		setView();
		setListener();

	}

	private void setListener() {
		bt_duoyuyan.setOnClickListener(this);
		bt_zhanghaorenzheng.setOnClickListener(this);
		bt_qiuyingmima.setOnClickListener(this);
		bt_blacklist.setOnClickListener(this);
		bt_yinsi.setOnClickListener(this);
		bt_feedback.setOnClickListener(this);
		bt_about.setOnClickListener(this);
		bt_exit.setOnClickListener(this);
		bt_noticesetting.setOnClickListener(this);
	}

	private void setView() {
		textView_title.setText(getString(R.string.otherset));
		textView_right_title.setVisibility(View.GONE);
		bt_duoyuyan = (LinearLayout) findViewById(R.id.bt_duoyuyan);
		bt_zhanghaorenzheng = (LinearLayout) findViewById(R.id.bt_zhanghaorenzheng);
		bt_qiuyingmima = (LinearLayout) findViewById(R.id.bt_qiuyingmima);
		bt_blacklist = (LinearLayout) findViewById(R.id.bt_blacklist);
		bt_yinsi = (LinearLayout) findViewById(R.id.bt_yinsi);
		bt_feedback = (LinearLayout) findViewById(R.id.bt_feedback);
		bt_about = (LinearLayout) findViewById(R.id.bt_about);
		bt_exit = (LinearLayout) findViewById(R.id.bt_exit);
		// This field is bound to R.id.bt_notice_setting, the id its onClick case checks.
		bt_noticesetting = (LinearLayout) findViewById(R.id.bt_notice_setting);
	}


	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void onClick(View view) {
		// One Intent is built for every click but gets a target class only inside a case, so ids
		// that match no case start nothing.
		Intent intent = new Intent();
		// super.onClick runs first for every click, including ids this switch ignores.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.bt_duoyuyan:
			intent.setClass(OtherSetActivity.this, LanguageActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_zhanghaorenzheng:
			intent.setClass(OtherSetActivity.this, OthersetAuthActivity.class);
			// The account row passes "type" set to "company" to OthersetAuthActivity.
			intent.putExtra("type", "company");
			startActivity(intent);
			break;
		case R.id.bt_qiuyingmima:
			intent.setClass(OtherSetActivity.this, ChangedUserinfo.class);
			// ChangedUserinfo receives an int "code" of 0 from this row.
			intent.putExtra("code", 0);
			startActivity(intent);
			break;
		case R.id.bt_blacklist:
			intent.setClass(OtherSetActivity.this, BlackListActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_notice_setting:
			intent.setClass(OtherSetActivity.this, NoticeSettingActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_yinsi:
			intent.setClass(OtherSetActivity.this, PrivacySettings.class);
			startActivity(intent);
			break;
		case R.id.bt_feedback:
			intent.setClass(OtherSetActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_about:
			intent.setClass(OtherSetActivity.this, AboutQyActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_exit:
			// Exit starts no screen; it only calls the inherited logout.
			logout();
			break;

		default:
			break;
		}
	}

}
