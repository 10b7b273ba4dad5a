package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.belnovia.App;
import cn.belnovia.R;

/**
 * 提示框（对话框样式的页面）
 * <p>
 * Extras: msg (the text), title, titleIsCancel (no title), cancel (also show a cancel button),
 * position (handed back with the result). OK returns RESULT_OK.
 * </p>
 */
public class AlertDialog_HX extends Activity {
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_hx);
		TextView tv_title = (TextView) findViewById(R.id.title);
		TextView tv_msg = (TextView) findViewById(R.id.alert_message);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		position = getIntent().getIntExtra("position", -1);
		String title = getIntent().getStringExtra("title");
		if (getIntent().getBooleanExtra("titleIsCancel", false) || title == null) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setText(title);
		}
		tv_msg.setText(getIntent().getStringExtra("msg"));
		if (getIntent().getBooleanExtra("cancel", false)) {
			btn_cancel.setVisibility(View.VISIBLE);
		}
	}

	public void ok(View view) {
		setResult(RESULT_OK, new Intent().putExtra("position", position));
		finish();
	}

	public void cancel(View view) {
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (App.instance == null) {
			this.finish();
		}
		JPushInterface.onResume(this);
	}
}
