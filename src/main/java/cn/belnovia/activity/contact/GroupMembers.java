/*
 * Lists the members of the group currently open in GroupChatActivity and lets the user leave it
 * or, as owner, manage it. The group name, id and owner id come from GroupChatActivity's static
 * fields. Owner status is decided by comparing the logged-in account with the owner id, both for
 * the right button's label and for what the button does. Each onResume reloads members with a
 * groupMemberList request into the list the adapter already holds. Leaving and dissolving are
 * separate POST requests whose success paths remove the group's local records and return to the
 * main or group list screen.
 */
package cn.belnovia.activity.contact;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.adapter.contact.MembersAdapter;
import cn.belnovia.db.MyDatabaseHelper;
import cn.belnovia.model.ResultInfo;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupObj;
import cn.belnovia.utils.DialogSelector;
import cn.belnovia.utils.DialogUtil;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 群成员列表
 */
public class GroupMembers extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public static String ACNAME = "activity_name";
	private Button back_btn, right_btn;
	private TextView tv_title;
	private GridView members_gv;
	private MembersAdapter adapter;
	private List<UserInfo> list_members;
	private AsyncHttpClient client;
	private MyDatabaseHelper helper;
	/**
	 * Menu shown to the owner; controlMember reacts by index, with 1 opening the member deletion
	 * screen and 2 dissolving the group.
	 */
	private String[] items = { "添加群成员", "删除群成员", "解散群" };
	/**
	 * Static copy of the raw text of the latest member-list or dissolve response; initData resets
	 * it to empty.
	 */
	public static String members_json;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_members);
		findViews();
		bindViews();
		initData();
	}

	@Override
	public void findViews() {
		super.findViews();
		back_btn = (Button) findViewById(R.id.btn_back);
		right_btn = (Button) findViewById(R.id.btn_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		members_gv = (GridView) findViewById(R.id.members_gv);
	}

	@Override
	public void bindViews() {
		super.bindViews();
		back_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		members_gv.setOnItemClickListener(this);
	}

	private void initData() {
		tv_title.setText(GroupChatActivity.name);
		// A non-owner gets a leave button and the owner a manage button; onClick repeats the same
		// comparison to pick the action.
		if (!app.getAccount().equals(GroupChatActivity.groupOwnerId)) {
			right_btn.setText("退出群聊");
		} else {
			right_btn.setText("管理成员");
		}
		members_json = "";
		client = new AsyncHttpClient();
		// The adapter keeps this list instance, so getMembers refills it in place instead of
		// replacing it.
		list_members = new ArrayList<UserInfo>();
		adapter = new MembersAdapter(this, list_members);
		members_gv.setAdapter(adapter);
		helper = new MyDatabaseHelper(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not just the first, so returning from another screen fetches
		// the members again.
		getMembers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_right:
			if (!app.getAccount().equals(GroupChatActivity.groupOwnerId)) {
				showExitDialog();
			} else {
				controlMember();
			}
			break;
		}
	}

	/**
	 * 弹框提示
	 */
	private void showExitDialog() {
		// Confirming leaves the group through exitGroup; cancelling only closes the dialog.
		DialogInterface.OnClickListener onYesListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitGroup();
			}
		};

		DialogInterface.OnClickListener onNoListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		new DialogUtil();
		DialogUtil.showYesNoPrompt(this, "温馨提示", "确认退出此群聊天？", onYesListener,
				onNoListener).show();
	}

	private void exitGroup() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("function", "exitGroup");
		param.put("account", app.getAccount());
		param.put("groupId", GroupChatActivity.id);
		param.put("token", app.getToken());
		// Built from a map, unlike the other requests, and sent through a new client local to this
		// call instead of the field.
		RequestParams params = new RequestParams(param);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					String content = "";

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							dismissTitleBarProgress();
							content = new String(responseBody, "UTF-8");
							ResultInfo result = JSON.parseObject(content,
									ResultInfo.class);
							// Only a "true" result leaves the group; any other result, or a
							// response that fails to parse and ends in the catch, shows no
							// message.
							if (result.getResult().toString().equals("true")) {
								helper.deleteGroupChatInfos(GroupChatActivity.id);
								Toast.makeText(GroupMembers.this, "已退出当前群聊", 1)
										.show();
								Intent intent = new Intent(GroupMembers.this,
										MainActivity.class);
								// CLEAR_TOP finishes the activities stacked above an existing
								// MainActivity in the task, so the group screens above it are
								// closed.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						super.onFailure(statusCode, headers, responseBody,
								error);
						App.showToast("退出失败");
						dismissTitleBarProgress();
					}
				});
	}

	/**
	 * 群主设置
	 */
	private void controlMember() {
		DialogSelector.showSelectDlg(this, "", items,
				new DialogSelector.OnItemSelectListener() {

					@Override
					public void onItemSelected(int position) {
						Intent intent = new Intent();
						switch (position) {
						case 1:
							// Deletion needs at least one loaded member; with an empty list, for
							// example before getMembers has returned, a toast is shown instead.
							if (list_members.size() <= 0) {
								App.showToast("群成员数量为零");
							} else {
								intent.setClass(GroupMembers.this,
										DeletaGroupMembers.class);
								startActivity(intent);
							}
							break;
						case 2:// 解散群
							delGroup();
							break;
						}
					}
				});
	}

	/**
	 * 网络请求解散群组
	 */
	private void delGroup() {
		displayTitleBarProgress();
		RequestParams params = new RequestParams();
		params.put("function", "delGroup");
		params.put("account", app.getAccount());
		params.put("token", app.getToken());
		// Appending an empty string turns the id into a String whatever its declared type.
		params.put("groupId", GroupChatActivity.id + "");
		client.post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							dismissTitleBarProgress();
							String content = new String(responseBody, "UTF-8");
							if (!TextUtils.isEmpty(content)) {
								// Overwrites the stored member-list text with the dissolve
								// response.
								members_json = content;
								GroupObj result = JSON.parseObject(content,
										GroupObj.class);
								if (result != null) {
									if (result.getResult().equals("true")) {
										// 删除消息数目表和消息表
										helper.deleteMsgNum(GroupChatActivity.id);
										helper.deleteGroupChatInfos(GroupChatActivity.id);

										// Makes GroupListActivity reload on its next onResume, so
										// the dissolved group drops out of its grid.
										GroupListActivity.bNeedRefresh = true;
										App.showToast(R.string.scqcg);
										Intent intent = new Intent(
												GroupMembers.this,
												GroupListActivity.class);
										// With CLEAR_TOP and SINGLE_TOP, an existing
										// GroupListActivity lower in the task is reused and
										// everything above it finished, rather than a new list
										// screen being stacked on top.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
									} else {
										App.showToast(result.getReason());
									}
								} else {
									App.showToast(R.string.scsb);
								}
							} else {
								App.showToast(R.string.scsb);
							}
						} catch (Exception e) {
							e.printStackTrace();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * 获取当前群组的群成员
	 */
	private void getMembers() {
		displayTitleBarProgress();
		RequestParams params = new RequestParams();
		params.put("function", "groupMemberList");
		params.put("account", app.getAccount());
		params.put("token", app.getToken());
		params.put("groupId", GroupChatActivity.id + "");
		client.post(Constant.SystemContext.sUrl, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
						try {
							// Hidden before parsing, so the progress ends even if parsing throws.
							dismissTitleBarProgress();
							String content = new String(responseBody, "UTF-8");
							if (!TextUtils.isEmpty(content)) {
								members_json = content;
								GroupObj result = JSON.parseObject(content,
										GroupObj.class);
								if (result != null) {
									if (result.getResult().equals("true")) {
										// Clearing and then adding in place keeps the adapter's
										// list instance, so notifyDataSetChanged alone is enough
										// to redraw the grid.
										list_members.clear();
										list_members.addAll(result.getGroupMemberList());
										adapter.notifyDataSetChanged();
									} else {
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
}
