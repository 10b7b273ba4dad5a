package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;

/**
 * 发起群聊：填写群名称，再选择群成员（GroupPickContactsActivity 建群后关闭本页）
 */
public class NewGroupActivity_HX extends BaseActivity {

	public static NewGroupActivity_HX instance;
	private EditText et_groupName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		instance = this;
		textView_title.setText("发起群聊");
		textView_right_title.setText("下一步");
		et_groupName = (EditText) findViewById(R.id.et_group_name);
	}

	@Override
	public void doRightClick() {
		String groupName = et_groupName.getText().toString().trim();
		if (TextUtils.isEmpty(groupName)) {
			App.showToast("请输入群名称");
			return;
		}
		disInputMethod();
		startActivity(new Intent(this, GroupPickContactsActivity.class).putExtra("groupName", groupName));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
