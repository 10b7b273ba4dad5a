/*
 * Confirmation screen shown after registration or a password change: the "type" extra picks the
 * message, and the single button just finishes the activity.
 */
package cn.belnovia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.belnovia.R;

/**
 * 完成界面
 */
public class CompleteActivity extends BaseActivity implements View.OnClickListener  {
	private Button login_btn;
	private TextView userName_tv;
	private TextView content_tv;
	private String type = "";//类型（1：注册，2：找回密码）
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete);
		// initViews calls equals on this value directly, so the launching intent must supply a
		// "type" extra.
		type = this.getIntent().getStringExtra("type");
		initViews();
	}
	private void initViews(){
		// Hides the shared title bar provided by the base activity.
		relativeLayout_top_title.setVisibility(View.GONE);
		login_btn = (Button)findViewById(R.id.login_btn);
		userName_tv = (TextView)findViewById(R.id.userName_tv);
		content_tv = (TextView)findViewById(R.id.content_tv);
		// Types other than "1" and "2" leave the layout's default texts in place.
		if(!type.equals("")){
			if(type.equals("1")){
				content_tv.setText("恭喜您已注册成功!");
				userName_tv.setText("");
				userName_tv.setVisibility(View.VISIBLE);
			}else if(type.equals("2")){
				content_tv.setText("密码修改成功!");
				userName_tv.setVisibility(View.GONE);
			}
		}
		
		login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.login_btn:
			// Finishing returns to whatever screen lies beneath this one in the back stack.
			finish();
			break;

		default:
			break;
		}
	}

}
