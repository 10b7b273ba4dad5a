/*
 * Shows the user's message blacklist and lets them take people off it. Each onResume rebuilds the
 * list from the blacklisted ids in ContactListManager, keeping only ids that have a contact record
 * in UserDao, and gives one adapter to both the list view and the search bar. A long press asks
 * for confirmation. removeOutBlacklist then drops the user from the shared id list and from the
 * adapter, rewrites the saved copy in shared preferences, and tells the chat server on a
 * background thread. Tapping a row opens that user's profile.
 */
package cn.belnovia.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.activity.index.UserSettingActivity;
import cn.belnovia.activity.logs.ServerLogActivity;
import cn.belnovia.adapter.settings.BlackLisitAdapter;
import cn.belnovia.db.UserDao;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.view.CustomListView;
import cn.belnovia.view.DynamicDataSearchBar;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

// 消息黑名单

public class BlackListActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener  {
	
	private static final int SUCCESS = 0;
	private CustomListView listView;
	private BlackLisitAdapter adapter ;
	private DynamicDataSearchBar searchBar;
	private List<UserInfo> userlist;
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		findViews();
		bindViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on every resume, not only in onCreate, so the list shows blacklist changes made
		// on other screens.
		init();
	}
	
	@Override
	public void findViews() {
		listView = (CustomListView) findViewById(R.id.black_list);
		textView_title.setText(getString(R.string.blacklist));
		textView_right_title.setVisibility(View.GONE);
		searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
	}
	
	@Override
	public void doLeftClick() {
		super.doLeftClick();
		finish();
	}

	@Override
	public void bindViews() {
		listView.setOnItemLongClickListener(this);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		String[] choices = {"确认恢复吗?"} ;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(choices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	dialog.dismiss();
                switch (which) {
                case 0:
                    //做恢复操作
                	removeOutBlacklist(position);
                    break;
                default:
                    break;
                }
            }
        });
        builder.create().show();
        
		// Returning true consumes the long press, so the item click does not also fire and open
		// the profile.
		return true;
	}
	
	@Override
	public void init() {
		userlist = new ArrayList<UserInfo>();
		// A null blacklist leaves userlist empty. An id with no entry in the contact map is
		// skipped, so it is never shown.
		if(ContactListManager.getInstance().getBlackList() != null){
			for(String id : ContactListManager.getInstance().getBlackList()){
				UserInfo user = UserDao.getInstance(this).getAllContactList().get(id);
				if(user!=null)
					userlist.add(user);
			}
		}
		adapter = new BlackLisitAdapter(this ,R.layout.blacklist_item ,userlist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The search bar filters this same adapter, so positions must be read from the list view
		// rather than from userlist.
		searchBar.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	
	public void initData() {
	}

	/**
	 * 将用户移出黑名单
	 * 
	 * @param position
	 */
	void removeOutBlacklist(final int position) {
		// Without a chat-server connection nothing is changed locally either; the user only gets a
		// toast.
		if (EMChatManager.getInstance().isConnected()) {
			try {
				List<String> blackList = ContactListManager.getInstance().getBlackList();
				// Resolved through the list view, so a row in a filtered search result maps to the
				// right user.
				UserInfo user = (UserInfo) listView.getItemAtPosition(position);	
				ContactListManager.getInstance().getBlackList().remove(user.getUsername());
				
				if(adapter != null ){
					adapter.remove(user);
				}
				
				//清空过滤数据
				if(adapter.getCount() == 0){
					searchBar.setQueryText("");
				}
				
				// 保存自己的黑名单
				if (ContactListManager.getInstance().getBlackList().size() > 0) {
					App.getInstance().setSharedPrefBlackList(JSON.toJSONString(blackList));
				} else {
					App.getInstance().setSharedPrefBlackList(UserSettingActivity.CALLED);
				}
				final String name = user.getUsername();
				// The local list, adapter and preferences are already updated before this thread
				// runs. If the server call fails, only a toast is shown and the local removal
				// stays.
				new Thread(new Runnable() {
					public void run() {
						try {
							EMContactManager.getInstance().deleteUserFromBlackList(name);
						} catch (Exception e) {
							ServerLogActivity.saveCatch2File(e);
							runOnUiThread(new Runnable() {
								public void run() {
									App.showToast(R.string.czsb);
								}
							});
						}
					}
				}).start();
			} catch (Exception e) {
				ServerLogActivity.saveCatch2File(e);
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						App.showToast(R.string.czsb);
					}
				});
			}
		} else {
			App.showToast(R.string.dqtxfwqfm);
		}
	}

	
	/**
	 * On a SUCCESS message it hides the title-bar progress and redraws the list, provided an
	 * adapter exists.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case SUCCESS:
					if(adapter != null){
						dismissTitleBarProgress();
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		searchBar.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Pending requests for this activity are cancelled on the client, if one was set, before
		// leaving.
		if (client != null) {
			client.cancelRequests(this, true);
		}
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row as shown, which after a search is not userlist's row of that position.
		UserInfo user = (UserInfo) parent.getItemAtPosition(position);
		startActivity(new Intent(this, UserInfoActivity.class).putExtra("id", user.getUsername()));
	}
}
