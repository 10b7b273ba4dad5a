/*
 * Dialog-style screen for editing a group name, prefilled from the "groupNmae" extra. ok rejects
 * blank names and names containing '&' by opening AlertDialog_HX with an error message. Otherwise
 * it returns the name under the same key with RESULT_OK. cancel and any unconsumed touch close it
 * without a result. JPush is told of pause and resume.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.belnovia.App;
import cn.belnovia.R;

public class AlertDialogUpdate extends Activity {
	private String groupNmae;
	private EditText editText_groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_update);
		findViewById();
		getIntentData();
	}

	private void findViewById() {
		editText_groupName = (EditText) findViewById(R.id.editText_groupName);
	}

	private void getIntentData() {
		// The key "groupNmae" is spelled this way and must match both the caller and the result
		// set in ok.
		groupNmae = getIntent().getStringExtra("groupNmae");
		if (!TextUtils.isEmpty(groupNmae)) {
			editText_groupName.setText(groupNmae);
		}
	}

	public void ok(View view) {
		String name = editText_groupName.getText().toString();
		// Rejects empty text, whitespace-only text such as "   ", and any name containing '&'.
		// This screen stays open behind the error dialog.
		if (TextUtils.isEmpty(name) || name.trim().length() < 1
				|| name.contains("&")) {
			Intent intent = new Intent(this, AlertDialog_HX.class);
			intent.putExtra("msg", getString(R.string.qbtbnwk));
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			// The name is returned untrimmed, so "  team " comes back with its spaces.
			intent.putExtra("groupNmae",editText_groupName.getText().toString());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	public void cancel(View view) {
		finish();
	}

	/**
	 * Activity.onTouchEvent only sees touches that no view consumed, so tapping outside the
	 * controls dismisses the screen with no result set, the same as cancel.
	 */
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

		/*
		 * 应用实例已不存在时关闭页面
		 */
		if (App.instance == null) {
			this.finish();
		}
		JPushInterface.onResume(this);
	}
}
