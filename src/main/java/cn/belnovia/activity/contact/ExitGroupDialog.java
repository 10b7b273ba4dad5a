package cn.belnovia.activity.contact;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.belnovia.App;
import cn.belnovia.R;

/**
 * 退出群聊 / 解散群聊的确认框。extra deleteToast 有值时为解散群聊的提示。确定返回 RESULT_OK。
 */
public class ExitGroupDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_exit_group);
		String deleteToast = getIntent().getStringExtra("deleteToast");
		if (!TextUtils.isEmpty(deleteToast)) {
			((TextView) findViewById(R.id.tv_text)).setText(deleteToast);
		}
	}

	public void exit(View view) {
		setResult(RESULT_OK);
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
