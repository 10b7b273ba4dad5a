/*
 * Starts a change of the account's mobile number. It shows the current number formatted by
 * CommonUtils.formatTel, checks the new number that was entered, then asks the server for a
 * captcha through the getCaptcha method with type "3". On success it opens CompleteInformation
 * with the captcha, type, country code and new number.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.CompleteInformation;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.Captcha;
import cn.belnovia.utils.CommonUtils;

import com.loopj.android.http.AsyncHttpClient;

/**
 * @name 修改手机号码
 * 
 */
public class ChangePhoneNumber extends BaseActivity implements View.OnClickListener {

	private TextView tv_oldphoneno,tv_country;
	private Button bt_country, bt_next;
	private EditText et_countryno;
	private EditText et_telephone;
	private AsyncHttpClient client = new AsyncHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changephonenumber);
		setView();
		setListener();
		setData();
	}

	private void setView() {
		textView_title.setText(getString(R.string.change_title));
		textView_right_title.setVisibility(View.GONE);

		tv_oldphoneno = (TextView) findViewById(R.id.tv_oldphoneno);
		tv_country = (TextView) findViewById(R.id.tv_country);
		bt_country = (Button) findViewById(R.id.bt_country);
		et_countryno = (EditText) findViewById(R.id.et_countryno);
		et_telephone = (EditText) findViewById(R.id.et_telephone);
		bt_next = (Button) findViewById(R.id.bt_next);

	}

	private void setListener() {
		bt_country.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	// 设置控件数据
	private void setData() {
		// If the account has no mobile on record, the old-number line keeps its layout text.
		if (!TextUtils.isEmpty(app.getUserInfo().getMobile())) {
			tv_oldphoneno.setText(getString(R.string.change_2,
					CommonUtils.formatTel(app.getUserInfo().getMobile())));// 我的旧手机号码是：
		}

	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only bt_next is handled; a press on bt_country reaches super.onClick and nothing else.
		switch (v.getId()) {
		case R.id.bt_next:
			
			String tel = et_telephone.getText().toString();
			if (!TextUtils.isEmpty(tel)) {
				// The length check counts the text untrimmed and sets only a minimum. A
				// 10-character entry is rejected, and any entry of 11 or more characters goes on
				// to mobileBind.
				if (tel.length() < 11) {
					App.showToast(getString(R.string.phone11wei));
					break;
				}
				mobileBind();
			}else{
				App.showToast(getString(R.string.phonenotnull));
			}
			break;
		}
	}

	private void mobileBind() {
		// The captcha request and the type extra both carry "3". The number is trimmed for the
		// request, while CompleteInformation receives it untrimmed.
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("getCaptcha", et_telephone.getText().toString().trim(), "3"),
				Captcha.class, new BelnoviaCallBack<Captcha>() {
					@Override
					public void onSuccess(Captcha result) {
						String checkCode = result.getCaptcha();
						// When the code was issued, as RegisterActivity records it: CompleteInformation
						// tells a wrong code from an expired one by it.
						app.currentTime = System.currentTimeMillis();
						
						// Launched without finishing this screen, so going back from
						// CompleteInformation returns here.
						Intent intent = new Intent(ChangePhoneNumber.this, CompleteInformation.class);
						intent.putExtra("type", "3");
						intent.putExtra("checkCode", checkCode);
						intent.putExtra("countryno", et_countryno.getText().toString());
						intent.putExtra("telephone", et_telephone.getText().toString());
						startActivity(intent);
					}
				}, this);

	}
}
