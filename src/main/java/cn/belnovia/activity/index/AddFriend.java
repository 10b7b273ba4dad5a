/*
 * Screen for sending a friend request, with an optional message, to the user whose id and name
 * arrive as intent extras. show() packs those two extras, and init() reads them back under the
 * same keys and puts the name in the title. The right title button sends the trimmed message
 * through BelnoviaManager and closes the screen once the server reports success.
 */
package cn.belnovia.activity.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;

public class AddFriend extends BaseActivity implements View.OnClickListener {

	private EditText etMsg;
	private String id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_add_friend);
		findViews();
		bindViews();
		init();
	}

	@Override
	public void findViews() {
		etMsg = (EditText) findViewById(R.id.et_msg);
	}

	/**
	 * The message is trimmed first, so input of only spaces goes out as an empty string; nothing
	 * here rejects an empty message.
	 */
	@Override
	public void doRightClick() {
		String msg = etMsg.getText().toString().trim();
		send(msg);
	}

	@Override
	public void bindViews() {
	}

	@Override
	public void init() {
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		textView_title.setText(name);
		textView_right_title.setText(R.string.button_send);
	}

	public static void show(Context context, String id, String name) {
		Intent intent = new Intent(context, AddFriend.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Calls the server method "acceptFriend" with the token, the account, the target id, the fixed
	 * argument "1" and the message. The success callback shows a toast and finishes this activity.
	 */
	private void send(String msg) {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("acceptFriend", app.getToken(), app.getAccount(), id, "1",msg),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						App.showToast(R.string.notice_add_friend_sended);
						finish();
					}
				}, this);

	}

}
