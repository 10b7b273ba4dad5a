/*
 * First step of identity verification: the user picks a document type, enters its number and a
 * name, and is sent on to InformationAuth1. The type is the ID card by default, or the officer's
 * card. Tapping bt_type opens a three-item selector whose choice sets the label in tv_type and the
 * number field's hint, and onClick reads that label back to decide which rules apply. On valid
 * input, the number, name, typeId and label travel as Intent extras.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.model.settings.Type;
import cn.belnovia.utils.DialogSelector;

import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;

public class InformationAuth extends BaseActivity{
	
	AsyncHttpClient client = new AsyncHttpClient();
	
	private Button bt_next,bt_type;
	private TextView tv_type;
	private EditText et_userid,et_username;
	private ArrayList<Type> listTypes = new ArrayList<Type>();
	private String typeId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_auth);
		setView();
		setListener();
	}

	private void setView() {
		textView_right_title.setVisibility(View.GONE);
		textView_title.setText(getString(R.string.info_auth));
		
		bt_next = (Button)findViewById(R.id.bt_next);
		et_userid = (EditText)findViewById(R.id.et_userid);
		et_username = (EditText)findViewById(R.id.et_username);
		bt_type = (Button)findViewById(R.id.bt_type);
		tv_type = (TextView)findViewById(R.id.tv_type);
		// The label starts as the ID-card string, so typeFlag in onClick stays true until the user
		// picks the other type.
		tv_type.setText(getString(R.string.info_auth_shenfenzheng));
	}

	private void setListener() {
		// Both buttons send their clicks to this activity's onClick.
		bt_next.setOnClickListener(this);
		bt_type.setOnClickListener(this);
	}
	
	/**
	 * 左键点击事件
	 */
	@Override
	public void doLeftClick() {
		finish();
	}
	
	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// BaseActivity's handler runs first, then this class handles its own buttons.
		super.onClick(v);
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_next:
			// The type is taken from the displayed label, not from typeId, and any label other
			// than the ID-card string counts as the officer's card.
			boolean typeFlag = tv_type.getText().toString().equals(getString(R.string.info_auth_shenfenzheng));
			if(TextUtils.isEmpty(et_userid.getText().toString().trim())){
				App.showToast(typeFlag?"身份证不能为空":"军官证不能为空");
				return;
			}
			
			if(TextUtils.isEmpty(et_username.getText().toString().trim())){
				App.showToast("姓名不能为空");
				return;
			}
			
			if(typeFlag){
				// Only ID cards get a length rule of 15 or 18 characters, counted before trimming,
				// so 15 digits plus a trailing space is 16 long and rejected. Officer's cards go
				// to the else branch, which sends the same extras.
				if(et_userid.getText().toString().length() != 18 && et_userid.getText().toString().length() != 15){
					App.showToast("请输入15或18位身份证");
					return;
				}
				
				intent.setClass(InformationAuth.this, InformationAuth1.class);
				intent.putExtra("userid", et_userid.getText().toString().trim());
				intent.putExtra("username", et_username.getText().toString().trim());
				// typeId is never changed in this class. The type travels to the server as the
				// label in typeName.
				intent.putExtra("typeId", typeId);
				intent.putExtra("typeName", tv_type.getText().toString());
				startActivity(intent);
				
				
			}else{
										
				intent.setClass(InformationAuth.this, InformationAuth1.class);
				intent.putExtra("userid", et_userid.getText().toString().trim());
				intent.putExtra("username", et_username.getText().toString().trim());
				intent.putExtra("typeId", typeId);
				intent.putExtra("typeName", tv_type.getText().toString());
				startActivity(intent);
				

			}
			break;
		case R.id.bt_type:
			getTypeList();
			break;
		default:
			break;
		}
	}
	
	/*
	 * 认证类型选择弹出框
	 */
	private void getTypeList() {
		
		final String[] types = new String[]{getString(R.string.info_auth_shenfenzheng),
		                				getString(R.string.info_auth_junguanzheng),
		                		        "取消"};
		
		DialogSelector.showSelectDlg(this, null, types,
		        new DialogSelector.OnItemSelectListener() {

		            @Override
		            public void onItemSelected(int position) {
		        		switch (position) {
						case 0:
							et_userid.setHint(R.string.info_auth_paperid);
							tv_type.setText(types[position]);
							break;
						case 1:
							et_userid.setHint(R.string.info_auth_junguanid);
							tv_type.setText(types[position]);
							break;
		        		default:
							break;
						}
		            }
		        });
		
	}

}
