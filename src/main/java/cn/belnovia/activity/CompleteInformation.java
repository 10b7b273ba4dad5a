/*
 * Verification-code screen for three flows chosen by the "type" extra: registration, password
 * reset and phone binding. It reads the phone, country code and expected code from the launching
 * intent, runs a one-minute resend countdown, and compares the typed code locally with checkCode
 * before goOn sends the flow's request through BelnoviaManager. Resending replaces checkCode and
 * restarts the timer; going back hands the remaining time and the code to the previous screen so
 * the countdown can resume. Success callbacks move on to ResetPassWord, OtherSetActivity or
 * LoginActivity depending on the flow.
 */
package cn.belnovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.settings.OtherSetActivity;
import cn.belnovia.db.LoginedAccountDao;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.Captcha;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.FileCache;

import java.util.Iterator;
import java.util.List;

/**
 * 完成信息界面
 */
public class CompleteInformation extends ChoosePicActivity implements View.OnClickListener {

	private TextView tv_phone;
	private TextView tv_countryno;
	private EditText et_auth;
	private EditText et_password;
	private Button bt_commit;
	private Button regetBtn;

	private String type;// 类型（1：注册，2：找回密码，3：绑定手机）
	private String telephone;// 手机号码
	private String countryno;// 国家代码 例如：+86
	/**
	 * Remaining countdown in milliseconds, kept so doLeftClick can return it; 0 until startTimer
	 * runs.
	 */
	private long millisUntilFinished = 0;

	/**
	 * Expected code, compared locally with the user's input on commit and sent along with the
	 * server requests.
	 */
	private String checkCode;

	/**
	 * Set in onCreate so other screens can reach the live instance.
	 */
	public static CompleteInformation instance = null;

	/**
	 * Current countdown; reGetCheckCode cancels it before startTimer replaces it.
	 */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_information);
		instance = this;
		initViews();
		// 重新返回该页面时获取上一个界面返回的倒计时数据，并开始倒计时
		long millisUntilFinished = getIntent().getLongExtra("millisUntilFinished", 0);
		// A value of 0 means no countdown was passed in, so a fresh 60000 ms (60 s) count starts.
		if (millisUntilFinished != 0)
			startTimer(millisUntilFinished);
		else
			startTimer(60000);
	}

	private void startTimer(long millisUntilFinished) {
		// 把倒计时时间赋值到此变量，用于返回上一个界面回传倒计时时间
		this.millisUntilFinished = millisUntilFinished;
		// 倒计时，一次1秒
		timer = new CountDownTimer(millisUntilFinished, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// 每隔一秒，更新一次倒计时时间
				regetBtn.setText(CompleteInformation.this.millisUntilFinished / 1000 + getString(R.string.reg_reget_xseconds));
				CompleteInformation.this.millisUntilFinished = millisUntilFinished;
			}

			@Override
			public void onFinish() {
				// 结束倒计时，重置状态
				regetBtn.setText(getString(R.string.reg_reget_now));
				// This is where the resend button becomes usable again, since initViews and
				// onClick disable it.
				regetBtn.setEnabled(true);
				timer.cancel();
			}
		};
		timer.start();
	}

	private void initViews() {
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_countryno = (TextView) findViewById(R.id.tv_countryno);
		et_auth = (EditText) findViewById(R.id.et_auth);
		// Phone input type brings up a numeric keypad for entering the code.
		et_auth.setInputType(InputType.TYPE_CLASS_PHONE);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_commit = (Button) findViewById(R.id.bt_commit);

		regetBtn = (Button) findViewById(R.id.regetBtn);
		regetBtn.setEnabled(false);
		textView_right_title.setVisibility(View.GONE);

		type = getIntent().getStringExtra("type");
		telephone = getIntent().getStringExtra("telephone");
		countryno = getIntent().getStringExtra("countryno");
		// Only "1" keeps the password field; "2" and "3" hide it because only registration sets a
		// password.
		if (type.equals("1")) {
			textView_title.setText(getString(R.string.regist1));
		} else if (type.equals("2")) {
			textView_title.setText(getString(R.string.tianxieyanzhengma));
			et_password.setVisibility(View.GONE);
			bt_commit.setText(getString(R.string.commit1));
		} else if (type.equals("3")) {
			textView_title.setText(getString(R.string.tianxieyanzhengma));
			et_password.setVisibility(View.GONE);
			bt_commit.setText(getString(R.string.ok1));
		}
		checkCode = getIntent().getStringExtra("checkCode");
		// When bReal is false the expected code is pre-filled, so commit matches without typing
		// it.
		if (!Constant.SystemContext.bReal)
			et_auth.setText(checkCode);
		tv_countryno.setText(countryno);
		tv_phone.setText(CommonUtils.formatTel(telephone));
		bt_commit.setOnClickListener(this);
		regetBtn.setOnClickListener(this);
	}

	@Override
	public void doLeftClick() {
		// 把倒计时时间回传到上一个界面
		Intent it = getIntent();
		it.putExtra("millisUntilFinished", millisUntilFinished);
		it.putExtra("checkCode", checkCode);
		this.setResult(RESULT_OK, it);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// Base click handling runs first, then the two buttons handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.regetBtn: // 重新获取验证码
			// Disabled before the request so repeated taps send no duplicates; only the timer's
			// onFinish enables it again.
			regetBtn.setEnabled(false);
			reGetCheckCode();
			break;
		case R.id.bt_commit: // 提交
			String et = et_auth.getText().toString();
			if (!TextUtils.isEmpty(et)) { // 输入框不为空
				// The comparison is exact and local; the server is contacted only after a match.
				if (et.equals(checkCode)) { // 填写的验证正确
					goOn();
				} else {
					// 验证码超时或错误
					if ((System.currentTimeMillis() - app.currentTime) > 1800000) {
						App.showToast(getString(R.string.reg_timeout_code));
					} else {
						App.showToast(getString(R.string.reg_invalid_code));
					}
				}
			} else {
				App.showToast(getString(R.string.authnonull));
			}
			break;
		default:
			break;
		}

	}

	private void goOn() {
		String psw = et_password.getText().toString();
		if (type.equals("1")) { // 注册
			// Registration accepts 6 to 20 characters: "abcde" is rejected, "abcdef" passes.
			if (psw.length() >= 6 && psw.length() <= 20) {
				register();
			  } else {
				  App.showToast(getString(R.string.reg_invalid_psw));
			  }
		} else if (type.equals("2")) { // 找回密码
			checkCaptcha();
		} else if (type.equals("3")) { // 绑定手机
			mobileBind();
		}
	}

	// 重新获取验证码
	private void reGetCheckCode() {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,BelnoviaManager.getInstance().getRequestParams("getCaptcha", telephone, type), Captcha.class, new BelnoviaCallBack<Captcha>() {

			@Override
			public void onSuccess(Captcha result) {
				// The new code replaces the expected one, so the earlier code no longer matches.
				checkCode = result.getCaptcha();
				if (!Constant.SystemContext.bReal)
					et_auth.setText(checkCode);
				// The running countdown is cancelled before a new one starts, so two timers never
				// write the button label at once.
				timer.cancel();
				// Restarts the 30-minute window checked on commit.
				app.currentTime = System.currentTimeMillis();
				startTimer(60000);
			}
		},this);
	}

	private void checkCaptcha() {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("checkCaptcha", telephone,
						type, checkCode),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						// Only goOn's type "2" branch calls checkCaptcha, so this is always true
						// here; the code and phone travel on to ResetPassWord.
						if (type.equals("2")) {
							Intent intent = new Intent(CompleteInformation.this,
									ResetPassWord.class);
							intent.putExtra("captcha", checkCode);
							intent.putExtra("account", telephone);
							startActivity(intent);
						}

					}
				},this);
	}

	private void mobileBind() {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams("mobileBind",
								app.getToken(), app.getAccount(), telephone,
								checkCode), CommonResponse.class,
						new BelnoviaCallBack<CommonResponse>() {
							@Override
							public void onSuccess(CommonResponse result) {
								App.showToast(getString(R.string.setting_alter_success));
								
								// The cached user info JSON is reread from the file "qy_userInfo",
								// given the new mobile number and pushed back into the app object.
								LoginResult loginResult = LoginResult.fromJson(FileCache.readFileData("qy_userInfo",CompleteInformation.this));
								loginResult.getUserInfo().setMobile(telephone);
								app.setUserInfo(loginResult);
								// The saved-account name is changed only when the user has no
								// BelnoviaNo.
								if(TextUtils.isEmpty(loginResult.getUserInfo().getBelnoviaNo())){	//	如果没有qy_no， 则更新
									updateLoginedAccount();
								}
								
								Intent intent = new Intent(CompleteInformation.this,
										OtherSetActivity.class);
								// CLEAR_TOP removes the screens above an existing OtherSetActivity
								// in the task, so back does not return into this flow.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								
							}
						},this);
	}

	private void register() {
		BelnoviaManager
				.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams("register",
								telephone, et_password.getText().toString(),
								checkCode), CommonResponse.class,
						new BelnoviaCallBack<CommonResponse>() {
							@Override
							public void onSuccess(CommonResponse result) {
								// 保存手机号，用于在登陆页面预先填写手机号码
								Intent intent = new Intent(CompleteInformation.this,
										LoginActivity.class);
								// 保存用户输入的密码，login页面自动填充
								intent.putExtra("username", telephone);
								// The typed password is handed to LoginActivity for autofill,
								// together with the phone as the username.
								intent.putExtra("password", et_password.getText()
										.toString());
								startActivity(intent);
								// Closes the registration screen that started this flow, then this
								// one, leaving login on top.
								RegisterActivity.instance.finish();
								finish();
							}

							@Override
							public void onFail(int type, String errorMsg) {
								super.onFail(type, errorMsg);
								// After the base failure handling, a failed registration opens
								// LoadingActivity.
								Intent intent = new Intent(CompleteInformation.this,
										LoadingActivity.class);
								startActivity(intent);
							}
						}, this);

	}
	
	/**
	 * 	更新登录表中对应账号的名称为手机号
	 */
	private void updateLoginedAccount(){
		LoginedAccountDao dao = LoginedAccountDao.getInstance(this);
		List<LoginedAccount> list = App.getAccsList();
		// With no saved accounts there is nothing to rename.
		if(list == null || list.isEmpty())
			return;
		for(LoginedAccount ac : list){
			// Only the first saved account matching the logged-in account is renamed to the phone
			// number and stored through the dao, keyed on its "account" column.
			if(ac.getAccount().equals(app.getUserInfo().getAccount())){	//	如果数据中的account和登录的account相同
				ac.setName(telephone);
				dao.update(ac, "account", ac.getAccount());
				return;
			}
		}
	}
}
