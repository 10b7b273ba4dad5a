/*
 * Shows the current account's group chats in a grid and opens a chat screen for the tapped group.
 * Creation wires the views and attaches an adapter over an empty list. onResume posts a groupList
 * request with the account and token, but only while the static bNeedRefresh flag is set. A
 * successful response replaces list_group and posts MSG_REFRESH_UI, whose handler clears the flag
 * and rebuilds the adapter over the new list. Other screens set the flag back to true to force a
 * reload on the next resume.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.GroupAdapter;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.model.contact.GroupObj;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 群聊列表界面
 */
public class GroupListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Intent extra keys for the chat screen; onItemClick fills all three from the tapped
	 * GroupInfo.
	 */
	public static String GROUPNAME = "groupName";
	public static String GROUPID = "groupId";
	public static String GROUPOWNERID = "groupOwnerId";
	/**
	 * Shared across instances: initData and GroupMembers (after dissolving a group) set it true,
	 * the MSG_REFRESH_UI handler sets it false, and onResume fetches only while it is true.
	 */
	public static boolean bNeedRefresh = true;// 是否需要重新刷新

	protected static final int MSG_REFRESH_UI = 1000;
	private Button back_btn, right_btn;
	private GridView group_gv;
	private GroupAdapter adapter;
	/**
	 * Starts empty and is replaced, not filled, by a successful response, so the adapter built in
	 * initData keeps the old list until refresh runs.
	 */
	private List<GroupInfo> list_group = new ArrayList<GroupInfo>();
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		findView();
		bindView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		back_btn = (Button) findViewById(R.id.back_btn);
		right_btn = (Button) findViewById(R.id.btn_right);
		group_gv = (GridView) findViewById(R.id.groud_gv);
	}

	/**
	 * 绑定监听器
	 */
	private void bindView() {
		back_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		group_gv.setOnItemClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Makes the first onResume after creation load the list even if an earlier instance had
		// cleared the shared flag.
		bNeedRefresh = true;
		client = new AsyncHttpClient();
		adapter = new GroupAdapter(this, list_group);
		group_gv.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (bNeedRefresh) {
			getGroupList();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			GroupInfo groupInfo = (GroupInfo) parent.getAdapter().getItem(
					position);
			if (groupInfo != null) {
				Intent intent = new Intent();
				intent.setClass(this, GroupChatActivity.class);
				intent.putExtra(GROUPNAME, groupInfo.getGroupName());
				intent.putExtra(GROUPID, groupInfo.getGroupId());
				intent.putExtra(GROUPOWNERID, groupInfo.getGroupOwnerId());
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取群聊列表
	 */
	private void getGroupList() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		displayTitleBarProgress();
		RequestParams params = new RequestParams();
		params.put("function", "groupList");
		params.put("account", app.getAccount());
		params.put("token", app.getToken());
		client.post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					String content = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							content = new String(responseBody, "UTF-8");
							if (!TextUtils.isEmpty(content)) {
								GroupObj result = JSON.parseObject(content,
										GroupObj.class);
								if (result != null) {
									// Only the strings "true" and "false" are handled; any other
									// result value changes nothing on screen except hiding the
									// progress.
									if (result.getResult().equals("true")) {
										list_group = result.getGroupList();
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
										// The handler does the actual redraw with the new list and
										// clears bNeedRefresh, so a failed or rejected load is
										// tried again on the next resume.
										mHandler.sendEmptyMessage(MSG_REFRESH_UI);
										Thread.sleep(500);
									} else if (result.getResult().equals(
											"false")) {
										App.showToast(result.getReason());
									}
								} else {
									App.showToast("加载失败");
								}
							} else {
								App.showToast("加载失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Runs on every success path, including parse errors caught above, so
							// the title bar progress shown before the request is hidden here as it
							// is in onFailure.
							dismissTitleBarProgress();
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						App.showToast("加载失败");
						dismissTitleBarProgress();
					}

				});
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_UI:
				// handler处理消息队列
				bNeedRefresh = false;
				refresh(list_group);
				break;
			}
		}
	};

	/**
	 * 刷新数据
	 * 
	 * @param list_group
	 */
	private void refresh(List<GroupInfo> list_group) {
		// A new adapter is needed because list_group now refers to the list taken from the
		// response, not the one the previous adapter was given.
		adapter = new GroupAdapter(this, list_group);
		group_gv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
