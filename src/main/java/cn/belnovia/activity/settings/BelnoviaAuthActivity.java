/*
 * Authentication entry screen: it hides the title bar's right-hand item and sets the auth title.
 * Its next button opens InformationAuth, and the left title action finishes the screen.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

/**
 * 认证流程
 *
 */
public class BelnoviaAuthActivity extends BaseActivity {
	private Button bt_next;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_belnovia_auth);
		setView();
		setListener();
	}

	private void setView() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.belnovia_auth));
		
		bt_next = (Button)findViewById(R.id.bt_next);
	}

	private void setListener() {
		bt_next.setOnClickListener(this);
	}

	@Override
	public void doLeftClick() {
		finish();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_next:
			// Each tap starts a new InformationAuth on top of this screen, which stays on the back
			// stack beneath it.
			Intent intent = new Intent();
			intent.setClass(this, InformationAuth.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
