/*
 * Shows the account's bound items (the qiuyinghao id, mobile number, identity authentication
 * status and email) and routes taps to the screens that change them. onCreate looks up views,
 * wires listeners, fills the text from the app's current user info, and then asks the server for
 * membership data. That reply, and any "systemMessage" broadcast received while the receiver is
 * registered, redraws the authentication label through setAuthText. The reply's type and audit
 * status are written into user info before setAuthText reads them from App.getUserinfo().
 */
package cn.belnovia.activity.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.MembershipResult;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.FileCache;

public class OthersetAuthActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout bt_qiuyinghao;
	private LinearLayout bt_phoneno;
	private LinearLayout bt_shenfenrenzheng;
	private LinearLayout bt_mailbangding;

	private TextView tv_qiuyinghao;
	private TextView tv_phoneno;
	private TextView tv_shenfenrenzheng;
	private TextView tv_mailbangding;
	private ImageView auth_arrows;
	
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static OthersetAuthActivity instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherset_auth);
		instance =this;
		
		setView();
		setListener();
		setData();
	}

	private void setData() {
		tv_qiuyinghao.setText(app.getUserInfo().getId());
		// The mobile label is written only when a number exists, as the country prefix string
		// followed by CommonUtils.formatTel's form of the number.
		if (!TextUtils.isEmpty(app.getUserInfo().getMobile())) {
			tv_phoneno.setText(getString(R.string.country_tel_no) + " "
					+ CommonUtils.formatTel(app.getUserInfo().getMobile()));
		}
		tv_mailbangding.setText(app.getUserInfo().getEmail());
		getMembership();
	}
	/**
	 * Holds the label chosen from the user type. It keeps its previous value when the type matches
	 * no case.
	 */
	private String auth = "";
	/**
	 * Type 1, 2 or 3 shows auth_status_2 and locks the row by hiding the arrow and removing its
	 * click listener. Type 4 starts at auth_status_0 and is then refined by the audit status: 1, 2
	 * and 4 also lock the row, while 0, 3 and 5 leave it tappable. For example, type "4" with
	 * audit status "3" shows auth_status_3 and keeps the arrow. An empty type changes nothing, and
	 * Integer.valueOf throws on a non-numeric type or audit status.
	 */
	private void setAuthText() {
		if (!TextUtils.isEmpty(App.getUserinfo().getType())) {
			Integer type = Integer.valueOf(App.getUserinfo().getType());
			switch (type) {
			case 1:
			case 2:
			case 3:
				auth = getString(R.string.auth_status_2);
				auth_arrows.setVisibility(View.INVISIBLE);
				bt_shenfenrenzheng.setOnClickListener(null);
				break;
			case 4:
				auth = getString(R.string.auth_status_0);
				break;
			}
			tv_shenfenrenzheng.setText(auth);
			if (App.getUserinfo().getAuditStatus() != null&&type==4) {
				switch (Integer.valueOf(App.getUserinfo().getAuditStatus())) {
				case 0:
					tv_shenfenrenzheng
							.setText(getString(R.string.auth_status_0));
					break;
				case 1:
					tv_shenfenrenzheng
							.setText(getString(R.string.auth_status_1));
					auth_arrows.setVisibility(View.INVISIBLE);
					bt_shenfenrenzheng.setOnClickListener(null);
					break;
				case 2:
					tv_shenfenrenzheng
							.setText(getString(R.string.auth_status_2));
					auth_arrows.setVisibility(View.INVISIBLE);
					bt_shenfenrenzheng.setOnClickListener(null);
					break;
				case 3:
					tv_shenfenrenzheng
							.setText(getString(R.string.auth_status_3));
					break;
				case 4:
					tv_shenfenrenzheng
							.setText(getString(R.string.auth_status_4));
					auth_arrows.setVisibility(View.INVISIBLE);
					bt_shenfenrenzheng.setOnClickListener(null);
					break;
				case 5:
					tv_shenfenrenzheng
							.setText(getString(R.string.auth_status_5));
					break;
				}
			}
		}
	}

	private void setListener() {
		bt_qiuyinghao.setOnClickListener(this);
		bt_phoneno.setOnClickListener(this);
		bt_shenfenrenzheng.setOnClickListener(this);
		bt_mailbangding.setOnClickListener(this);
	}

	private void setView() {
		textView_title.setText(getString(R.string.renzhen_title));
		textView_right_title.setVisibility(View.GONE);

		bt_qiuyinghao = (LinearLayout) findViewById(R.id.bt_qiuyinghao);
		bt_phoneno = (LinearLayout) findViewById(R.id.bt_phoneno);
		bt_shenfenrenzheng = (LinearLayout) findViewById(R.id.bt_shenfenrenzheng);
		bt_mailbangding = (LinearLayout) findViewById(R.id.bt_mailbangding);

		tv_qiuyinghao = (TextView) findViewById(R.id.tv_qiuyinghao);
		tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
		tv_shenfenrenzheng = (TextView) findViewById(R.id.tv_shenfenrenzheng);
		tv_mailbangding = (TextView) findViewById(R.id.tv_mailbangding);
		
		auth_arrows = (ImageView)findViewById(R.id.auth_arrows);
	}
	
	private IntentFilter filter;
	@Override
	protected void onResume() {
		super.onResume();
		filter = new IntentFilter();
		filter.addAction("systemMessage");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Redraws the auth label when a broadcast arrives, acting only if its action is
	 * "systemMessage".
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			 if("systemMessage".equals(action)){
				 setAuthText();
			 }
			
		}
	};
	
	@Override public void onDestroy() {
		super. onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver); 
		}
	}
	

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		// The id row opens ChangedUserinfo with code 8 and empty text only while no id is set.
		// Otherwise it shows the qiuyinghaoxiugaiyici toast and stops.
		case R.id.bt_qiuyinghao:
			if (!TextUtils.isEmpty(app.getUserInfo().getId())) {
				App.showToast(getString(R.string.qiuyinghaoxiugaiyici));
				break;
			}
				intent.setClass(this, ChangedUserinfo.class);
				intent.putExtra("text", "");
				intent.putExtra("code", 8);
				startActivity(intent);
			break;
		case R.id.bt_phoneno:
			intent.setClass(this, ChangePhoneNumber.class);
			startActivity(intent);
			break;
		case R.id.bt_shenfenrenzheng:
			// Only type "4" opens BelnoviaAuthActivity, and any other type makes the tap do
			// nothing. getType() must be non-null here.
			if (app.getUserInfo().getType().equals("4")) {
				intent.setClass(this, BelnoviaAuthActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.bt_mailbangding:
			// The email row passes the currently shown address as "text", with code 6, to
			// ChangedUserinfo.
			intent.setClass(this, ChangedUserinfo.class);
			intent.putExtra("text", tv_mailbangding.getText().toString());
			intent.putExtra("code", 6);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	private void getMembership() {
		// Requests "membership" with the token and the account passed twice. Only onSuccess is
		// overridden in this class.
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("membership",
						app.getToken(), app.getAccount(), app.getAccount()),
						MembershipResult.class,
				new BelnoviaCallBack<MembershipResult>() {
					@Override
					public void onSuccess(MembershipResult result) {
						
						// The "qy_userInfo" cache is reparsed, its audit status and type are
						// replaced with the reply's values, and the result goes to app.setUserInfo
						// before the label is redrawn.
						LoginResult loginResult = LoginResult
								.fromJson(FileCache.readFileData(
										"qy_userInfo",
												OthersetAuthActivity.this));
						loginResult.getUserInfo().setAuditStatus(
								result.getAuditStatus());
						loginResult.getUserInfo().setType(
								result.getType());
						app.setUserInfo(loginResult);
						setAuthText();
					}
				}, this);
	}

}
