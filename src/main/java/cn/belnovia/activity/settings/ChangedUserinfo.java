/*
 * Edits one field of the user's profile per launch, chosen by the int "code" extra: 2 nickname, 4
 * signature, 6 email, 8 qiuyinghao, and 0, also the default, the password. setViewVisibale shows
 * only that field's section and prefills it from the "text" extra. The right title button saves
 * through doRightClick. Profile fields go through changedUserIfo to the changeUserInfo server
 * method, and on success updateUserInfo writes the value into the cached login result. Passwords
 * are checked against the digest in the qy_userInfo file and sent to resetPsw by changedPassWord.
 */
package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.db.LoginedAccountDao;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.LoginedAccount;
import cn.belnovia.task.result.RE_Common;
import cn.belnovia.utils.CodeAuth;
import cn.belnovia.utils.FileCache;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.loopj.android.http.AsyncHttpClient;

import java.io.UnsupportedEncodingException;

/**
 * 个人资料设置
 */
public class ChangedUserinfo extends BaseActivity implements View.OnClickListener {

	private EditText nickNmae, sign, email, originPw, newPw, newPwTwince,qiuyinghao;
	private AsyncHttpClient client;
	private int code;
	private LinearLayout nickNmae_ll, sign_ll, email_ll, password_ll,qiuyinghao_ll;
	private String text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		client = new AsyncHttpClient();
		setContentView(R.layout.activity_userinfo_setting);
		findViews();
		bindViews();
		setViewVisibale();
	}

	/**
	 * 控件初始化
	 */
	@Override
	public void findViews() {
		textView_right_title.setText(getString(R.string.save));
		nickNmae_ll = (LinearLayout) findViewById(R.id.nickname_ll);
		sign_ll = (LinearLayout) findViewById(R.id.sign_ll);
		email_ll = (LinearLayout) findViewById(R.id.email_ll);
		password_ll = (LinearLayout) findViewById(R.id.password_ll);
		qiuyinghao_ll = (LinearLayout) findViewById(R.id.qiuyinghao_ll);

		nickNmae = (EditText) findViewById(R.id.nickname);
		sign = (EditText) findViewById(R.id.sign);
		email = (EditText) findViewById(R.id.email);
		originPw = (EditText) findViewById(R.id.origin_pw);
		newPw = (EditText) findViewById(R.id.new_pw);
		newPwTwince = (EditText) findViewById(R.id.new_pw_twince);
		qiuyinghao = (EditText) findViewById(R.id.qiuyinghao);
	}

	/**
	 * 控件显示状态更换
	 */
	private void setViewVisibale() {
		// A missing code extra defaults to 0, which opens the password form.
		this.code = getIntent().getIntExtra("code", 0);
		text = getIntent().getStringExtra("text");
		switch (code) {
		case 2: // 昵称
			textView_title.setText(getString(R.string.title_setting_alter_nick));
			nickNmae_ll.setVisibility(View.VISIBLE);
			nickNmae.setText(text);
			// Places the cursor after the prefilled value; each editable field below does the
			// same.
			nickNmae.setSelection(text.length());
			break;
		case 4: // 签名
			textView_title.setText(getString(R.string.title_setting_alter_sign));
			sign_ll.setVisibility(View.VISIBLE);
			sign.setText(text);
			sign.setSelection(text.length());
			break;
		case 6: // 邮箱
			textView_title.setText(getString(R.string.title_setting_alter_email));
			email_ll.setVisibility(View.VISIBLE);
			email.setText(text);
			email.setSelection(text.length());
			break;
		case 8: // 求应号
			textView_title.setText(getString(R.string.title_setting_alter_qiuyinghao));
			qiuyinghao_ll.setVisibility(View.VISIBLE);
			qiuyinghao.setText(text);
			qiuyinghao.setSelection(text.length());
			break;
		case 0: // 密码
			textView_title.setText(getString(R.string.title_setting_alter_pw));
			password_ll.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void doRightClick() {
		String value;
		String tipMsg;
		// Each case validates and stops with a toast on bad input. For nickname, signature and
		// email, a value equal to the current one closes the screen with no request.
		switch (code) {
		case 2:
			value = nickNmae.getText().toString();
			tipMsg = "昵称不能为空";
			try {
				// GBK takes two bytes per Chinese character and one per ASCII character, so the
				// 36-byte cap allows 18 Chinese or 36 Latin characters. For example, 10 Chinese
				// plus 17 letters is 37 bytes and is rejected.
				if(value.getBytes("GBK").length > 36){
					App.showToast("昵称长度不应大于18个汉字或36个字符");
					break;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(value.equals(App.getUserinfo().getName())){
				finish();
				return;
			}
			changedUserIfo(code + "", value, tipMsg);
			break;
		case 4:
			value = sign.getText().toString().trim();
			tipMsg = "签名不能为空";
			if(value.equals(App.getUserinfo().getSignature())){
				finish();
				return;
			}
			changedUserIfo(code + "", value, tipMsg);
			break;
		case 6:
			value = email.getText().toString();
			tipMsg = "邮箱不能为空";
			if (CodeAuth.isEmail(value)) {
				if(value.equals(App.getUserinfo().getEmail())){
					finish();
					return;
				}
				changedUserIfo(code + "", value, tipMsg);
			} else {
				App.showToast("请填写正确的邮箱");
			}
			break;
		case 8:
			value = qiuyinghao.getText().toString();
			// Only the length is checked here: three characters such as "abc" are refused, and
			// four or more are sent.
			if(value.length() < 4){
				App.showToast("请输入4-20位 英文或数字组合！");
				break;
			}
			tipMsg = "求应号不能为空";
			changedUserIfo(code + "", value, tipMsg);
			break;
		case 0:
			if (TextUtils.isEmpty(originPw.getText())) {
				App.showToast("请输入原密码");
				break;
			}
			if (TextUtils.isEmpty(newPw.getText())) {
				App.showToast("请输入新密码");
				break;
			}
			// Accepts 6 to 20 characters: 5 is refused, 6 and 20 pass, 21 is refused.
			if (newPw.getText().length() <= 5 || newPw.getText().length() >= 21) {
				App.showToast(getString(R.string.reg_invalid_psw));
				break;
			}
			if(CodeAuth.verifyCNString(newPwTwince.getText().toString())){
				App.showToast("密码不能含有中文字符");
				break;
			}
			if (TextUtils.isEmpty(newPwTwince.getText())) {
				App.showToast("请再次输入新密码");
				break;
			}
			if (!newPw.getText().toString().equals(newPwTwince.getText().toString())) {
				App.showToast("两次输入的密码不一致");
				break;
			}
			
			// The cached login result holds a digest of the password, and the typed original,
			// digested with LoginResult.passwordDigest, must match it. If the cache is empty the
			// check is skipped and result stays null. A cache that fails to parse counts as a
			// wrong password.
			String userInfo = FileCache.readFileData("qy_userInfo", this);
			LoginResult result = null ;
			if(!TextUtils.isEmpty(userInfo)){
				try {
					result = JSON.parseObject(userInfo, LoginResult.class);
					if(!result.getPassword().equals(LoginResult.passwordDigest(originPw.getText().toString()))){
						App.showToast("原密码错误");
						break;
					}
				} catch (Exception e) {
					App.showToast("原密码错误");
					break;
				}
			}
			
			changedPassWord(result);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 界面直接更新资料
	 * 
	 * @param value
	 */
	private void updateUserInfo(String value) {
		// The code is read again from the intent rather than passed in; it equals the value
		// changedUserIfo sent.
		code = getIntent().getIntExtra("code", 0);
		LoginResult result = LoginResult.fromJson(FileCache.readFileData("qy_userInfo", this));

		switch (code) {
		case 2:
			result.getUserInfo().setName(value);
			app.setUserInfo(result);
			break;
		// Only the in-memory user info changes here; the cached file is not rewritten for this
		// code.
		case 3:
			app.getUserInfo().setJob(value);
			break;
		case 4:
			result.getUserInfo().setSignature(value);
			app.setUserInfo(result);
			break;
		case 6:
			result.getUserInfo().setEmail(value);
			app.setUserInfo(result);
			// After an email or qiuyinghao change, an open OthersetAuthActivity is closed.
			if(OthersetAuthActivity.instance != null){
				OthersetAuthActivity.instance.finish();
			}
			break;
		case 8:
			result.getUserInfo().setId(value);
			
			// The saved-account row is looked up by the user's current id, or by mobile when there
			// is none, and renamed to the new value. This lookup reads App.getUserinfo() before
			// app.setUserInfo(result) is called below.
			LoginedAccountDao dao = LoginedAccountDao.getInstance(this);
			String name = App.getUserinfo().getId();
			if(TextUtils.isEmpty(name)){
				name = App.getUserinfo().getMobile();
			}
			LoginedAccount logined = dao.getEntityById("name", name);
			if(logined != null){
				logined.setName(value);
				dao.update(logined, "_id", logined.getId());
			}
			app.setUserInfo(result);
			if(OthersetAuthActivity.instance != null){
				OthersetAuthActivity.instance.finish();
			}
			break;
		}
	}

	/**
	 * 网络更新资料
	 * 
	 * @param code
	 * @param value
	 * @param tipMsg
	 */
	private void changedUserIfo(final String code, final String value, final String tipMsg) {
		// A blank or all-space value shows the field's tipMsg and sends nothing. Otherwise the
		// trimmed value is sent along with the token, account and field code.
		if (TextUtils.isEmpty(value.trim())) {
			App.showToast(tipMsg);
		} else {
			String v = value.trim();
			BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
					BelnoviaManager.getInstance().getRequestParams("changeUserInfo", app.getToken(), app.getAccount(), code, v),
					RE_Common.class, new BelnoviaCallBack<RE_Common>() {
						@Override
						public void onSuccess(RE_Common result) {
							// The cache is updated only after the server accepts the change, then
							// the screen closes.
							updateUserInfo(value.trim());
							App.showToast(R.string.setting_alter_success);
							finish();
						}
					}, this);
		}
	}

	/**
	 * 更换密码特殊接口
	 */
	private void changedPassWord(final LoginResult result) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("resetPsw", app.getAccount(), originPw.getText().toString(),
						newPw.getText().toString()), CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
					@Override
					public void onSuccess(CommonResponse response) {
						App.showToast(R.string.setting_alter_success);
						// Storing the new digest in the cached login result makes the next
						// original-password check on this screen compare against the new password.
						// Dates are written with WriteDateUseDateFormat.
						if(result != null){
							result.setPassword(LoginResult.passwordDigest(newPw.getText().toString()));
							String str = JSON.toJSONString(result, SerializerFeature.WriteDateUseDateFormat);
							FileCache.writeFileData("qy_userInfo", str, ChangedUserinfo.this);
						}
						finish();
					}
				}, this);
	}

	@Override
	public void onBackPressed() {
		if (client != null) {
			client.cancelRequests(this, true);
		}
		super.onBackPressed();
	}
}
