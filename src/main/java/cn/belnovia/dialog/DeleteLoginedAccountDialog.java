package cn.belnovia.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks whether to remove a remembered account from the login list, and whether its local chat
 * records go with it. Started for a result with the extra "position"; on confirm it answers
 * RESULT_OK with "position" and "status" (true: delete the local records too). The view is built
 * in code; the manifest gives it a dialog theme.
 */
public class DeleteLoginedAccountDialog extends Activity implements View.OnClickListener {

	private CheckBox deleteRecords;
	private Button confirm;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);

		TextView message = new TextView(this);
		message.setText("从登录列表中删除该账号？");
		layout.addView(message);

		deleteRecords = new CheckBox(this);
		deleteRecords.setText("同时删除该账号的本地聊天记录");
		deleteRecords.setChecked(true);
		layout.addView(deleteRecords);

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(this);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		confirm = new Button(this);
		confirm.setText(android.R.string.ok);
		confirm.setOnClickListener(this);
		buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons);

		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		if (v == confirm) {
			Intent data = new Intent();
			data.putExtra("position", getIntent().getIntExtra("position", -1));
			data.putExtra("status", deleteRecords.isChecked());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
