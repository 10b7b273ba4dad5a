/*
 * Privacy settings screen with three server-backed toggles (friend-add verification, searchable by
 * anyone, accept broadcasts), plus entries for the blacklist, chat-record clearing and cache
 * clearing. initData sets the toggles from the app's user info. A tap sends the negated stored
 * value to the server with a type code of "1", "2" or "3", and the callback then either stores and
 * shows the new value or puts the widget back. The two clearing jobs ask for confirmation, run on
 * a worker thread, and post message 1 or 2 to handler, which closes the progress UI and shows a
 * toast.
 */
package cn.belnovia.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.DataCleanManager;
import cn.belnovia.utils.FileCache;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpClient;

/**
 * 隐私设置界面
 *
 */
public class PrivacySettings extends BaseActivity implements View.OnClickListener {
	private RadioButton verify,allow;
	private LinearLayout blackList,cleanAllRecord,cleanCache,notice;
	private TextView state;
	
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * These type codes are sent as the setting type, and both callbacks compare against them to
	 * pick which widget to update.
	 */
	private final String VERIFY="1";
	private final String ALLOW= "2";
	private final String NOTICE= "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_setting);
		
		findView();
		bindView();
		
		initData();
	}

	private void findView() {
		blackList = (LinearLayout) findViewById(R.id.blacklist);
		cleanAllRecord = (LinearLayout) findViewById(R.id.clean_records);
		cleanCache = (LinearLayout)findViewById(R.id.cleancache);
		notice = (LinearLayout)findViewById(R.id.notice);
		
		verify= (RadioButton)findViewById(R.id.verify);
		allow = (RadioButton)findViewById(R.id.allow);
		state = (TextView)findViewById(R.id.state);
		
		textView_title.setText(getString(R.string.yisishezhi));
		textView_right_title.setVisibility(View.GONE);
	}

	private void bindView() {
		cleanAllRecord.setOnClickListener(this);
		cleanCache.setOnClickListener(this);
		blackList.setOnClickListener(this);
		notice.setOnClickListener(this);
		verify.setOnClickListener(this);
		allow.setOnClickListener(this);
	}

	private void initData() {
		// The widgets mirror the stored user info. NOTICE has no check box, so its state is shown
		// as an open or closed label with a matching colour.
		verify.setChecked(app.getUserInfo().isAddMeVerify());
		allow.setChecked(app.getUserInfo().isSearchMe());
		if(app.getUserInfo().isAcceptBroadcast()){
			state.setText(R.string.priv_setting_open);
			state.setTextColor(getResources().getColor(R.color.txt_notice_open));
		}else{
			state.setText(R.string.priv_setting_close);
			state.setTextColor(getResources().getColor(R.color.txt_notice_close));
		}
	}
	
	@Override
	public void doLeftClick() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.clean_records:
			cleanRecord();
			break;
		case R.id.blacklist:
			intent.setClass(this, BlackListActivity.class);
			startActivity(intent);
			break;
		case R.id.verify ://添加好友验证
			// Each toggle sends the opposite of the stored flag, not the widget's state. For
			// example, a stored isAddMeVerify of true sends "false".
			updateSettings(VERIFY, !app.getUserInfo().isAddMeVerify());
			break;
		case R.id.allow ://允许任何人查找我
			updateSettings(ALLOW,!app.getUserInfo().isSearchMe());
			break;
		case R.id.cleancache :
			cleanCache();
			break;
		case R.id.notice ://接收广播
			updateSettings(NOTICE,!app.getUserInfo().isAcceptBroadcast());
			break;
		}
		
	}
	
	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		// The confirmation dialog gates the wipe, and the cancel button only closes it.
		AlertDialog.Builder cleancache = new AlertDialog.Builder(PrivacySettings.this);
		cleancache.setTitle("确定清除缓存?");
		cleancache.setMessage("根据缓存文件的大小,清理时间从几秒到几分钟不等,请耐心等待");
		cleancache.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayLoadingDlgNocancel("正在清除缓存");
						// The wipe runs off the main thread, and the toast comes from handler
						// message 1 once cleanApplicationData returns.
						new Thread(new Runnable() {
							@Override
							public void run() {
								DataCleanManager.cleanApplicationData(PrivacySettings.this);
								dismissTitleBarProgress();
								handler.sendEmptyMessage(1);
							}
						}).start();
					}
				});
		cleancache.setNegativeButton("取消", null);
		cleancache.create().show();
	}

	/**
	 * 清空所有聊天记录
	 */
	private void cleanRecord() {
		// 弹出确认框
		AlertDialog.Builder dialog = new AlertDialog.Builder(PrivacySettings.this);
		dialog.setTitle("确定清除所有聊天记录?");
		dialog.setMessage("根据缓存文件的大小,清理时间从几秒到几分钟不等,请耐心等待");
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除对话
						displayLoadingDlgNocancel("正在清除聊天记录");
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Conversations are deleted by contact username, then by group id,
								// for each contact in the contact list and each group the group
								// manager returns.
								for (UserInfo user : ContactListManager.getInstance().getContactList().values()) {
									EMChatManager.getInstance().deleteConversation(user.getUsername());
								}
								for(EMGroup group:EMGroupManager.getInstance().getAllGroups()){
									EMChatManager.getInstance().deleteConversation(group.getGroupId());
								}
								dismissTitleBarProgress();
								dialog.dismiss();
								dismissLoadingDlg();
								// Message 2 selects the chat-records toast in handler.
								handler.sendEmptyMessage(2);
							}
						}).start();
					}
				});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}

	//消息提示
	private Handler handler = new Handler() {
		// The handler is created as a field, so it is bound to the looper of the thread building
		// the activity. Values 1 and 2 pick a toast, and any other value only closes the progress
		// UI.
		@Override
		public void handleMessage(Message msg) {
			dismissTitleBarProgress();
			// The "clearing" box of either job closes here, on the main thread.
			dismissLoadingDlg();
			switch (msg.what) {
			case 1 ://清除缓存
				App.showToast(R.string.tip_clean_cache);
				break;
			case 2 ://清除聊天记录
				App.showToast(R.string.tip_clean_chats_success);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 修改设置项
	 */
	private void updateSettings(final String type, final boolean open) {
		// Sends "setting" with the token, the account, the type code, and open as "true" or
		// "false".
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, 
				BelnoviaManager.getInstance().getRequestParams("setting", app.getToken(), app.getAccount(),type,open+""),
				 CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					 @Override
					public void onFail(int requestCode, String errorMsg) {
						 super.onFail(requestCode, errorMsg);
						 // On failure, value is !open, which is the flag before the tap. For
						 // example, open=false puts verify back to checked, or the notice label
						 // back to open.
						 boolean value = open ? false:true;
							if(type.equals(VERIFY)){
								verify.setChecked(value);
							}else if(type.equals(ALLOW)){
								allow.setChecked(value);
							}else if(type.equals(NOTICE)){
									if(value){
										state.setText(R.string.priv_setting_open);
										state.setTextColor(getResources().getColor(R.color.txt_notice_open));
									}else{
										state.setText(R.string.priv_setting_close);
										state.setTextColor(getResources().getColor(R.color.txt_notice_close));
									}
							}
					 }
					@Override
					public void onSuccess(CommonResponse result) {
						if(type.equals(VERIFY)){
							// Each branch reparses the "qy_userInfo" cache, changes one flag and
							// hands the result to app.setUserInfo. The NOTICE branch then reads
							// the flag back through app.getUserInfo() to choose its label and
							// colour.
							LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", PrivacySettings.this));
							loginResult.getUserInfo().setAddMeVerify(open);
							app.setUserInfo(loginResult);
							verify.setChecked(open);
						}else if(type.equals(ALLOW)){
							LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", PrivacySettings.this));
							loginResult.getUserInfo().setSearchMe(open);
							app.setUserInfo(loginResult);
							allow.setChecked(open);
						}else if(type.equals(NOTICE)){
								LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", PrivacySettings.this));
								loginResult.getUserInfo().setAcceptBroadcast(open);
								app.setUserInfo(loginResult);
								if(app.getUserInfo().isAcceptBroadcast()){
									state.setText(R.string.priv_setting_open);
									state.setTextColor(getResources().getColor(R.color.txt_notice_open));
								}else{
									state.setText(R.string.priv_setting_close);
									state.setTextColor(getResources().getColor(R.color.txt_notice_close));
								}
						}
						
					}
				}, this);
	}
	
	@Override
	public void onBackPressed() {
		// Cancels requests on client tagged with this context, allowing running ones to be
		// interrupted, before the usual back handling.
		if(client != null){
			client.cancelRequests(this, true);
		}
		super.onBackPressed();
	}
}
