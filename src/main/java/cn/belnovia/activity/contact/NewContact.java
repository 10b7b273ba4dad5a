/*
 * Shows the paged list of incoming contact requests for the signed-in account, first from a
 * per-account preference cache and then from the "contactList" server method. onCreate calls
 * findViews, bindViews and init in that order, so the adapter already wraps the cached list when
 * the first request goes out. pageIndex is shared by the refresh listener, the "newContact"
 * receiver and the request callback; setting it back to PAGE_START makes the next non-empty
 * response replace the list instead of appending to it. Messages sent to mHandler (which is handed
 * to the adapter) trigger an accept or reject request, whose result rewrites the item and the
 * cached copies.
 */
package cn.belnovia.activity.contact;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.contact.ListNewContactAdapter;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.result.RE_UserInfo;
import cn.belnovia.utils.FileCache;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.view.DragListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 新的联系人
 *
 */
public class NewContact extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Replaced in bindViews by the cached list, which the adapter then holds; later changes go
	 * through clear/addAll on this same object so the adapter keeps seeing them.
	 */
	private List<UserInfo> arrContactInfos = new ArrayList<UserInfo>();
	private DragListView lvNewContact;
	private ListNewContactAdapter adapter;
	/**
	 * Last successful response; saveJson edits its list, which holds only the most recently loaded
	 * page, not every entry in arrContactInfos.
	 */
	protected RE_UserInfo re_contact = null;
	private static final int PAGE_START = 1;
	/**
	 * 1-based page number for the next request; it advances only when a response brings entries.
	 */
	private int pageIndex = PAGE_START;
	private int pageSize = 15;
	/**
	 * Set to the local time in milliseconds in init, replaced by the server time on each success,
	 * and sent with the clear request.
	 */
	private String time = "";
	/**
	 * A "newContact" broadcast reloads the list from the first page; the index is reset here.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("newContact".equals(action)) {
				pageIndex = PAGE_START;
				getNewContact();
			} 
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_new_contact);
		findViews();
		bindViews();
		init();
	}
	
	/**
	 * 初始化控件,获取控件
	 */
	@Override
	public void findViews() {
		textView_right_title.setText(getString(R.string.top_clear));
		lvNewContact = (DragListView)findViewById(R.id.lv_new_contact);
	}
	
	/**
	 * 按钮点击事件等操作
	 */
	@Override
	public void bindViews() {
		// Cache is keyed by preference name plus account, so each account sees only its own stored
		// requests.
		arrContactInfos = getCache(NewContact.this, "newcontact_preference", app.getAccount(), UserInfo.class);
		adapter = new ListNewContactAdapter(this, arrContactInfos, mHandler);
		lvNewContact.setAdapter(adapter);
		lvNewContact.setOnItemClickListener(this);
		/*
		 * 设置自动获取更多和刷新
		 */
		lvNewContact.enableAutoPullRefresh(false); //禁止自动刷新
		lvNewContact.enableAutoFetchMore(true); //支持自动获取更多
		lvNewContact.setOnRefreshListener(refreshLoadingMoreListener);
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		// Resets the unread count of the "XLXR" entry both in memory and in the preference key
		// built from account plus "unread_xlxr".
		UserInfo user = ContactListManager.getInstance().getUserById("XLXR");
		user.setUnreadMsgCount(0);
		PreferenceUtils preUtils = PreferenceUtils.getInstance(NewContact.this, "belnovia", Context.MODE_APPEND);
		preUtils.setIntValue(App.getUserinfo().getAccount() + "unread_xlxr", 0);
		
		// Cancels every notification id held in app.notifactionIds.
		cancelNotifaction();
		regReceiver();
		textView_title.setText(R.string.title_new_contact);
		getNewContact();
		time = new Date().getTime() + "";
	}

	/**
	 * 取消通知
	 * 
	 */
	private void cancelNotifaction() {
		NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (app.notifactionIds.size() != 0) {
			for (Integer i : app.notifactionIds) {
				notification.cancel(i);
			}
		}

	}

	/**
	 * 控件事件处理(点击事件处理)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}

	@Override
	public void doRightClick() {
		// The right title button is labelled top_clear; it clears notifications, the local list
		// and the server list.
		cancelNotifaction();
		clearNewContactList();
	}

	@Override
	public void doNoData() {
		Intent intent = new Intent();
		intent = new Intent(NewContact.this, SearchFriendActivity.class);
		startActivity(intent);
	}
	
	/**
     * 注册广播
     */
    private void regReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("newContact");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 销毁广播
     */
    private void unregisterReceiver() {
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the receiver makes unregistering happen at most once.
		if (receiver != null) {
			unregisterReceiver();
			receiver = null;
		}
	}
	
	private DragListView.OnRefreshLoadingMoreListener refreshLoadingMoreListener = new DragListView.OnRefreshLoadingMoreListener() {
		
		@Override
		public void onRefresh() {
			pageIndex = PAGE_START;
			getNewContact();
		}
		
		@Override
		public void onLoadMore() {
			// Unlike onRefresh, the index is not reset, because after a success it already points
			// at the following page.
			getNewContact();
		}
	};
	
	private void getNewContact() {
		// Arguments are the method name, token, account, the fixed "5", the page number and the
		// page size of 15.
		BelnoviaManager.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"contactList",
								app.getToken(), app.getAccount(), "5",
								new StringBuilder(String.valueOf(pageIndex)).toString(),
								new StringBuilder(String.valueOf(pageSize)).toString()),
								RE_UserInfo.class,
						new BelnoviaCallBack<RE_UserInfo>() {

							@Override
							public void onSuccess(RE_UserInfo re_contact, String json) {
								lvNewContact.onLoadMoreComplete(false);
								lvNewContact.onRefreshComplete();
								time = re_contact.getTime();
								NewContact.this.re_contact = re_contact;
								if (re_contact.getNewContactList() != null
										&& re_contact.getNewContactList().size() > 0) {
									// Example: a refresh sends page 1, the reply with 15 entries
									// replaces the list and pageIndex becomes 2; the next
									// load-more asks for page 2 and appends. An empty reply leaves
									// both the list and pageIndex unchanged, so the next load-more
									// asks for the same page again.
									if (pageIndex == PAGE_START)
										arrContactInfos.clear();
									arrContactInfos.addAll(re_contact.getNewContactList());
									adapter.notifyDataSetChanged();
									pageIndex++;
									// The cache stores every loaded page, so reopening the screen
									// shows them before the first reply arrives.
									setCache(NewContact.this, "newcontact_preference", app.getAccount(), JSON.toJSONString(arrContactInfos));
								}
								lvNewContact.onLoadMoreComplete(true);
								// The no-data panel depends on the whole list, not on this reply,
								// so an empty later page leaves earlier entries showing.
								if (arrContactInfos.isEmpty()) {
									tv_nodata.setText(getString(R.string.no_newcontact_tip));
									linearlayout_nodata.setVisibility(View.VISIBLE);
								}
								else {
									linearlayout_nodata.setVisibility(View.GONE);
								}
							}

						}, NewContact.this);
	}
	
	private void clearNewContactList() {
		// The list and cache are cleared before the server replies, and the empty success handler
		// means nothing is restored if the request fails.
		arrContactInfos.clear();
		adapter.notifyDataSetChanged();
		setCache(NewContact.this, "newcontact_preference", app.getAccount(), JSON.toJSONString(arrContactInfos));
		BelnoviaManager.getInstance()
				.handleMethod(
						Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams(
								"clearNewContactList",
								app.getToken(), app.getAccount(), time + ""),
								CommonResponse.class,
						new BelnoviaCallBack<CommonResponse>() {

							@Override
							public void onSuccess(CommonResponse result) {

							}
						}, NewContact.this);

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				// The adapter supplies the UserInfo in obj and the accept/reject type in arg1; the
				// message text is always empty.
				final UserInfo contactInfo = (UserInfo) msg.obj;
				acceptOrReject(contactInfo, msg.arg1, "");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 同意/拒绝
	 */
	private void acceptOrReject(final UserInfo contactInfo, final int type,
			String msg) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"acceptFriend", app.getToken(),
						app.getAccount(), contactInfo.getId(),
						type + "", msg),
				CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {

					@Override
					public void onSuccess(CommonResponse result) {
						// Type 2 marks the entry accepted with type "4" and also stores it as a
						// contact; any other type marks it rejected with type "3".
						if(type == 2){
							contactInfo.setState("state_accept");
							contactInfo.setType("4");
							saveJson(contactInfo);
							saveContent(contactInfo);
						}else{
							contactInfo.setState("state_reject");
							contactInfo.setType("3");
							saveJson(contactInfo);
						}
						adapter.notifyDataSetChanged();
					}

				}, NewContact.this);
	}
	
	private void saveContent(UserInfo user){
		// Copies the request fields into the contact fields, for example id into username and
		// account and image into both avatar and headImage. accounttype takes the "4" set just
		// before the call.
		user.setUsername(user.getId());
		user.setAccount(user.getId());
		user.setNick(user.getName());
		user.setAccounttype(user.getType());
		user.setAvatar(user.getImage());
		user.setHeadImage(user.getImage());
		// The head index is computed after the nick is set, and only then is the user saved to
		// ContactListManager.
		UserInfo.setHeadIndex(user);
		ContactListManager.getInstance().saveOrUpdateUser(user);
	}

	/**
	 * Replaces the entry with the same id (compared case-insensitively) in the last response's
	 * list only. Once a response has arrived, the whole response is written to "json_new_contact",
	 * and the preference cache is overwritten with that response's list.
	 */
	private void saveJson(final UserInfo contactInfo) {
		// Stays -1 when no id matches; the list is then left as it is, but the files are still
		// rewritten.
		int delIndex = -1;
		if (re_contact != null && re_contact.getNewContactList() != null
				&& contactInfo != null) {
			Iterator<UserInfo> iterator = re_contact.getNewContactList()
					.iterator();
			while (iterator.hasNext()) {
				UserInfo contactInfo_new = iterator.next();
				if (contactInfo_new.getId().equalsIgnoreCase(
						contactInfo.getId())) {
					delIndex = re_contact.getNewContactList().indexOf(
							contactInfo_new);
					break;
				}
			}
		}

		if (delIndex >= 0) {
			re_contact.getNewContactList().remove(delIndex);
			re_contact.getNewContactList().add(delIndex, contactInfo);
		}
		adapter.notifyDataSetChanged();
		// Before any response has arrived, only the adapter is redrawn and nothing is written.
		if (re_contact == null) {
			return;
		}
		String sJson = JSON.toJSONString(re_contact,
				SerializerFeature.WriteDateUseDateFormat);
		FileCache.writeFileData(
				"json_new_contact", sJson,
				NewContact.this);
		setCache(NewContact.this, "newcontact_preference", app.getAccount(), JSON.toJSONString(re_contact.getNewContactList()));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Opens the profile of the tapped entry by id; positions that return null are ignored.
		UserInfo contactInfo = (UserInfo) lvNewContact.getItemAtPosition(position);
		if(contactInfo != null){
			Intent intent = new Intent(NewContact.this, UserInfoActivity.class);
			intent.putExtra("id", contactInfo.getId());
			startActivity(intent);
		}
	}
}
