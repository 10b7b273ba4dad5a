/*
 * Edits the remark shown for a contact. The id, current remark and name come in as extras, and the
 * field and title show the remark, or the name when no remark is set. Saving first checks a
 * 36-byte GBK limit. Unchanged text returns straight to UserInfoActivity. Otherwise "changeRemark"
 * is sent to the server, the cached contact in ContactListManager is updated, and UserInfoActivity
 * opens with the new remark.
 */
package cn.belnovia.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.utils.MyLog;

import java.io.UnsupportedEncodingException;

public class ChangeRemark extends BaseActivity implements View.OnClickListener {

	private EditText etRemark;
	private String remark;
	private String id;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_change_remmark);
		findViews();
		bindViews();
		init();
	}

	@Override
	public void findViews() {
		etRemark = (EditText) findViewById(R.id.et_remark);
	}

	@Override
	public void init() {
		id = getIntent().getStringExtra("id");
		remark = getIntent().getStringExtra("remark");
		name = getIntent().getStringExtra("name");
		textView_title.setText(TextUtils.isEmpty(remark) ? name : remark);
		etRemark.setText(TextUtils.isEmpty(remark) ? name : remark);
		// Puts the cursor at the end of the prefilled text.
		etRemark.setSelection(etRemark.getText().length());
		textView_right_title.setText(R.string.save);
	}

	@Override
	public void doRightClick() {
		String remark = etRemark.getText().toString().trim();
		if (TextUtils.isEmpty(remark)) {
			init();
		}
		// GBK编码下最多36字节，即18个汉字
		try {
			// In GBK a Chinese character takes two bytes and an ASCII character one. For example,
			// 18 Chinese characters make 36 bytes and pass, 19 make 38 and are rejected, and 36
			// ASCII letters also pass.
			if (remark.getBytes("GBK").length > 36) {
				App.showToast("备注名长度不应大于18个汉字或36个字符");
				return;
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Intent intent = new Intent(this, UserInfoActivity.class);
		intent.putExtra("id", id);
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing UserInfoActivity in the task back to the
		// front and closes the screens above it, this one included, rather than stacking a new
		// copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		try {
			remark = new String(remark.getBytes("UTF-8"), "UTF-8");
			MyLog.sout("remark", remark);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Compares with the field this.remark, the value received at start, not with the local
		// variable. If no remark was set, the field shows the name, so saving without edits still
		// differs from the null field and goes to the server.
		if (remark.equals(this.remark)) {
			intent.putExtra("remark", remark);
			startActivity(intent);
		} else {
			save(remark);
		}
	}

	private void save(String remark) {
		final Intent intent = new Intent(this, UserInfoActivity.class);
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("changeRemark", app.getToken(), app.getAccount(), id, remark),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("remark", remark);
						intent.putExtra("id", id);
						UserInfo user = ContactListManager.getInstance().getUserById(id);
						// An empty remark falls back to the name before the contact is written to
						// ContactListManager.
						user.setRemark(TextUtils.isEmpty(remark) ? name : remark);
						ContactListManager.getInstance().saveOrUpdateUser(user);
						App.showToast(R.string.notice_remark_changed);
						startActivity(intent);
					}
				}, this);
	}
}
