/*
 * Lets the user pick a sex on a screen with two radio buttons and saves the choice through the
 * changeUserInfo request. setView checks the button that matches the stored sex and seeds sexType
 * with "1" or "2", and each radio click overwrites sexType. The right title action sends the
 * request only when a value is chosen and it differs from the stored one.
 */
package cn.belnovia.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.task.result.RE_Common;
import cn.belnovia.utils.FileCache;

import com.loopj.android.http.AsyncHttpClient;

public class SetSexActivity extends BaseActivity {

	private RadioButton rb_man,rb_woman;
	AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Empty means no choice yet; "1" comes from the man button and "2" from the woman button.
	 */
	private String sexType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_sex);
		setView();
		setListener();
	}

	private void setView() {
		textView_right_title.setText(getString(R.string.save));
		textView_title.setText(getString(R.string.modisex));

		rb_man = (RadioButton)findViewById(R.id.rb_man);
		rb_woman = (RadioButton)findViewById(R.id.rb_woman);

		if (App.getUserinfo().getSex().equals("1")) {
			rb_man.setChecked(true);
			sexType = "1";
		} else if (App.getUserinfo().getSex().equals("2")) {
			rb_woman.setChecked(true);
			sexType = "2";
		}

	}

	private void setListener() {
		rb_man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexType = "1";
			}
		});
		rb_woman.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sexType = "2";
			}
		});
	}

	@Override
	public void doLeftClick() {
		finish();
	}
	@Override
	public void doRightClick() {
		if (sexType.equals("")) {
			App.showToast("请选择性别");
		} else {
			// An unchanged choice closes the screen without sending a request.
			if (sexType.equals(App.getUserinfo().getSex())) {
				finish();
			} else {
				// 7 is passed as the code together with the chosen value; both are sent as strings
				// after the token and account.
				changedUserIfo(7, sexType);
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void changedUserIfo(final int code, final String value) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("changeUserInfo",
						app.getToken(), app.getAccount(), code + "", value),
				RE_Common.class, new BelnoviaCallBack<RE_Common>() {

					@Override
					public void onSuccess(RE_Common common) {
						App.showToast(R.string.setting_alter_success);
						// On success the user info is rebuilt from the qy_userInfo cache file,
						// given the new sex and handed to app.setUserInfo before the screen
						// closes.
						LoginResult result = LoginResult.fromJson(FileCache
								.readFileData("qy_userInfo",
										SetSexActivity.this));
						result.getUserInfo().setSex(value);
						app.setUserInfo(result);
						finish();
					}

				}, this);
	}

}
