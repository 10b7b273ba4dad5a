/*
 * Collects a new password for an account whose username and check code come in as intent extras,
 * then forwards all three to CompleteRegisterActivity. A text watcher changes the commit button
 * background as the length reaches six, and the click handler accepts only 6 to 20 characters. A
 * static field holds the most recently created instance.
 */
package cn.belnovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.belnovia.App;
import cn.belnovia.R;

/**
 * 设置新密码
 */
public class SetPasswordActivity extends BaseActivity {
	public static SetPasswordActivity instance;
	private Button commitButton;
	private EditText passwordEdit;
	private String checkCode;
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		instance = this;
		// Both extras are passed on unchanged to CompleteRegisterActivity.
		checkCode=getIntent().getStringExtra("checkCode");
		username=getIntent().getStringExtra("username");
		textView_title.setText(getString(R.string.completed_set_pwd));

		commitButton = (Button) findViewById(R.id.bt_commit_done);
		passwordEdit = (EditText) findViewById(R.id.register_pswd_et);

		commitButton.setOnClickListener(this);

		addPasswordWatcher();

	}

	private void addPasswordWatcher() {
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The active background appears only at exactly six characters. Seven or more
				// leaves the last background in place, and fewer than six switches back to the
				// inactive one.
				if (s != null && s.length() > 0 && s.length() == 6) {
					commitButton
							.setBackgroundResource(R.drawable.icon_loginbtn);

				} else if (s.length() < 6) {// 设置回原状态
					commitButton
							.setBackgroundResource(R.drawable.robot_light_bg);
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_commit_done:
			String psw = passwordEdit.getText().toString();
			// Lengths from 6 to 20 inclusive are accepted; for example, 5 or 21 characters show
			// the invalid-password toast.
			if (psw.length() >= 6 && psw.length() <=20) {

				goToCompleteRegister();
			} else {
				App.showToast(getString(R.string.reg_invalid_psw));
			}

			break;
		}
	}

	private  void goToCompleteRegister(){
		// The password is read again from the field at launch time and sent with the username and
		// check code from the launching intent.
		Intent  intent = new Intent(this, CompleteRegisterActivity.class);
		intent.putExtra("username", username);
		intent.putExtra("checkCode", checkCode);
		intent.putExtra("password", passwordEdit.getText().toString());
		startActivity(intent);
	}
	
}
