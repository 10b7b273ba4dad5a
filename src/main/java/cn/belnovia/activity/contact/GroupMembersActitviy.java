/*
 * Shows the members of a chat group whose id arrives in the launching intent, with the owner
 * pinned first and the rest sorted. Member ids come from the chat SDK's group object and are sent
 * in pages of up to 99 to the app server, which returns the profiles. Each page is converted,
 * merged into the App-wide per-group cache and displayed by init(); pulling up the footer requests
 * the next page. A tap either returns the member for an @ mention (request code 23) or opens that
 * member's profile. A long press lets the owner remove a member, and avatars are held back while
 * the list scrolls.
 */
package cn.belnovia.activity.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.contact.ContactAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.contact.GroupInfo;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.utils.ImageUtils;
import cn.belnovia.utils.LogUtils;
import cn.belnovia.view.DynamicDataSearchBar;
import cn.belnovia.widget.Sidebar;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMembersActitviy extends BaseActivity implements AbPullToRefreshView.OnFooterLoadListener,
		View.OnClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	
	private GroupInfo groupInfo;
	private ListView listView;
	private PickContactAdapter adapter;
	private DynamicDataSearchBar searchBar;
	private Sidebar sidebar;
	/**
	 * 1-based page counter. footLoad() moves it forward and the request's onFail moves it back, so
	 * a failed page is asked for again on the next pull.
	 */
	private int currentPage = 1;
	private int pageSize = 99;
	private EMGroup group;
	private String groupId;
	private boolean isGroupOwner;
	private String groupOwnerId;
	private int requestCode;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * False while the list is scrolling, so the adapter shows the default head instead of starting
	 * a network image load.
	 */
	private boolean isIdle = true;
	/**
	 * First visible position and one past the last one, as recorded by onScroll and used when
	 * scrolling stops.
	 */
	private int _start_index,_end_index;
	/**
	 * Positions whose avatar onScrollStateChanged has already loaded; the key and the value are
	 * both the position.
	 */
	private Map<Integer, Integer> judegIsLoadMap = new HashMap<Integer, Integer>();
//  调用聊天@
	public static GroupMembersActitviy instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before bindViews() attaches listeners, and both must be ready before
		// getIntentData() starts the request whose success calls init().
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_contact_list);
		findViews();
		bindViews();
		getIntentData();
		textView_title.setText(R.string.title_group_member);
		
		setABListTextSize(mAbPullToRefreshView);
	}
	
	@Override
	public void findViews() {
		super.findViews();
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
		listView = (ListView) findViewById(R.id.list);
		
//      设置上拉刷新的显示
		mAbPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		mAbPullToRefreshView.setOnFooterLoadListener(this);
//		此列表不需要下拉刷新
		mAbPullToRefreshView.setPullRefreshEnable(false);
	}
	
	/**
	 * Also publishes this activity through the static instance. A group id the SDK no longer knows
	 * means the user was removed, so the screen closes before any request is made.
	 */
	private void getIntentData() {
		instance = this;
		groupId = getIntent().getStringExtra("groupId");
		requestCode = getIntent().getIntExtra("requestCode",-1);
		if(!TextUtils.isEmpty(groupId)){
			group = EMGroupManager.getInstance().getGroup(groupId);
			if(group == null){
				App.showToast("你已经被群踢除");
				if(instance != null){
					instance.finish();
				}
				finish();
				return;
			}
		}
		groupOwnerId = group.getOwner();
		isGroupOwner = groupOwnerId.equals(App.getUserinfo().getAccount());
//      先将上次的数据集清空
		App.getInstance().getMapGroupInfo().remove(groupId);
		taskgetGroupMemberListByUid(group.getMembers(),true);
	}
	
	@Override
	public void init() {
		// Reads the merged list from the App cache, not the last response. Index 0 is taken to be
		// the owner because each page-1 request puts the owner's id first.
		List<UserInfo> members = App.getInstance().getMapGroupInfo().get(groupId).getGroupMemberList();
		UserInfo groupOwer = members.get(0);
		members.remove(0);
		if (members != null) {
			String title = getString(R.string.title_group_member)
					+ ((group.getMembers().size() > 0) ? "(" + group.getMembers().size() + ")" : "");
			textView_title.setText(title);
			CommonUtils.CollectionsSort(members);
			members.add(0, groupOwer);
			sidebar.setListView(listView);
			// The adapter is created only once; later pages only refresh it.
			if (adapter == null) {
				adapter = new PickContactAdapter(GroupMembersActitviy.this, R.layout.row_contact,
						members, sidebar);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			listView.setOnScrollListener(getPauseOnScrollListener());
			
			searchBar.setAdapter(adapter);
			searchBar.setHideView(sidebar);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					if (!isFastDoubleClick()) {
						String userId = adapter.getItem(position).getUsername();
						String userName = adapter.getItem(position).getName();
//                      如果是调用@功能
						switch (requestCode) {
						case 23:
							// Caps @ mentions at five. When the cap is reached the screen closes
							// without a result. This relies on ChatActivity.activityInstance being
							// set.
							if(ChatActivity.activityInstance.getAtNum() >= 5){
								App.showToast(R.string.atmost_five_mans_atto);
							}else{
								GroupMembersActitviy.this.setResult(RESULT_OK,
										new Intent().putExtra("userId", userId).putExtra("userName", userName));
							}
							finish();
							break;
						default:
							startActivity(new Intent(GroupMembersActitviy.this, UserInfoActivity.class).putExtra("id", userId));
							break;
						}
					}
				}
			});
		}
	}
	/**
	 * Builds a comma-separated id string, sends it as a "groupMemberListByUid" request and handles
	 * the reply. Only the first pageSize entries of uidList are used.
	 */
	private void taskgetGroupMemberListByUid(final List<String> uidList, final boolean isNeedDialog) {
		if(isNeedDialog)
			displayLoadingDlg("加载中", 20 * 1000);
		String ids = "";
		// Page 1 puts the owner's id first, and the loop skips the owner, so the owner appears
		// once. For example, members [A (owner), B, C] give "A,B,C".
		if (currentPage == 1) {
			ids += group.getOwner() + ",";
		}
		
		for (int i = 0; i < uidList.size(); i++) {
			if (i < pageSize) {
				if(uidList.get(i).equals(group.getOwner()))
					continue;
				if (uidList.size() - 1 != i) {
					ids += uidList.get(i) + ",";
				} else {
					ids += uidList.get(i);
				}
			}
		}
		
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
						BelnoviaManager.getInstance().getRequestParams("groupMemberListByUid", app.getToken(),
								ids),
						GroupInfo.class, new BelnoviaCallBack<GroupInfo>() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void onSuccess(GroupInfo list) {
								// groupInfo keeps only this response, while the App cache gathers
								// all pages.
								groupInfo = list;
								
								if (groupInfo != null) {
									if (groupInfo.getGroupMemberList() != null) {
										setDataToUserInfo(groupInfo.getGroupMemberList());
									}
								}
								// After the first page the cache entry exists, so new members are
								// appended to it. The first successful page stores this response
								// as the entry itself.
								if (App.getInstance().getMapGroupInfo()
										.get(groupId) != null) {
									List<UserInfo> lastList = App.getInstance().getMapGroupInfo()
											.get(groupId).getGroupMemberList();
									if (lastList != null) {
										if (groupInfo != null && groupInfo.getGroupMemberList() != null) {
											lastList.addAll(groupInfo.getGroupMemberList());
										}
									}
								} else {
									App.getInstance().getMapGroupInfo()
											.put(groupId, groupInfo);
								}
								if (groupInfo != null) {
									init();
									mAbPullToRefreshView.onFooterLoadFinish();
								} else {
									App.showToast(getString(R.string.jzsb));
								}
								
								if(isNeedDialog){
									dismissLoadingDlg();
								}
							}
							
							@Override
							public void onFail(int type, String errorMsg) {
								super.onFail(type, errorMsg);
								// Undoes the increment from footLoad() so the same page is
								// requested next time.
								currentPage = currentPage - 1;
								mAbPullToRefreshView.onFooterLoadFinish();
								if(isNeedDialog){
									dismissLoadingDlg();
								}
							}
							
						}, this);
	}
	
	@Override
	public void bindViews() {
		super.bindViews();
		listView.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
	}
	
	@Override
	public void doLeftClick() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * 转一下数据
	 */
	private void setDataToUserInfo(List<UserInfo> userlist) {
		// Copies the server fields into the fields that the adapter, the click handlers and the
		// removal code read. Each id becomes both username and account.
		for (UserInfo u : userlist) {
			UserInfo.setHeadIndex(u);
			u.setNick(u.getName().trim());
			u.setAvatar(u.getHeadImage());
			u.setUsername(u.getId());
			u.setAccount(u.getId());
		}
	}
	
	/**
	 * Members cannot remove themselves, and only the owner gets the removal menu. Returning true
	 * consumes the press. Returning false lets a non-owner's press fall through as a normal tap.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 不能删除自己
		if (((UserInfo) listView.getItemAtPosition(position)).getUsername().equals(App.getUserinfo().getAccount())) {
			App.showToast(R.string.qzbnsczj);
			return true;
		}
		else if (isGroupOwner) {
			// The position is copied into a final local so the dialog callback can read it later.
			final int pos =position;
			String[] items = new String[] { "删除群成员" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						UserInfo u = (UserInfo) listView.getItemAtPosition(pos);
						LogUtils.logi("GroupDetailsActivity", "id:" + u.getUsername() + "--nick:" + u.getNick());
						deleteMembersFromGroup(u.getUsername(), pos);
						break;
					default:
						break;
					}
					
				}
				
			});
			builder.create().show();
			return true;
		}
		return false;
	}
	protected void deleteMembersFromGroup(final String username, final int pos) {
		// Does nothing unless the chat connection is up, so the list is not changed when the
		// server cannot be reached.
		if (!EMChatManager.getInstance().isConnected()) {
			App.showToast(R.string.dqtxfwqfm);
			return;
		}
		// The row is removed from the screen before the server call. If the call fails, only a
		// toast appears and the row stays removed.
		adapter.remove(pos);
		
//		将删除的成员也从groupInfo.getGroupMemberList()中删去，否则上拉加载时会重新添加进去
		for(int i=0;i<groupInfo.getGroupMemberList().size();i++){
			if(username.equals(groupInfo.getGroupMemberList().get(i).getId())){
				groupInfo.getGroupMemberList().remove(i);
				break;
			}
		}
		String title = getString(R.string.title_group_member) + ((groupInfo.getGroupMemberList().size() > 0) ? "("
				+ groupInfo.getGroupMemberList().size()  + ")" : "");
		textView_title.setText(title);
		
		// The SDK removal blocks, so it runs off the UI thread. The "remove" notice is sent only
		// when the member is in the local contact list, because the notice carries that contact's
		// nick.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMGroupManager.getInstance().removeUserFromGroup(groupId, username);
					if (ContactListManager.getInstance().getContactList().get(username) != null)
						GroupPickContactsActivity.sendMessageDIY(null, groupId, "remove",
								ContactListManager.getInstance().getContactList().get(username).getNick(), "");
				} catch (final Exception e) {
					// Toasts must be shown on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "删除失败：" + e.getMessage(), 1).show();
						}
					});
					
				}
			}
		}).start();
	}
	
	/**
	 * Contact rows with a group-owner header. Headers use the list that was handed in, so the
	 * owner must stay at index 0.
	 */
	private class PickContactAdapter extends ContactAdapter {
		public PickContactAdapter(Context context, int resource, List<UserInfo> objects, Sidebar sidebar) {
			super(context, resource, objects, sidebar);
		}
		
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			return createFriendRowView(convertView, position);
		}
		
		private View createFriendRowView(View view, int position) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(mResource, null);
				holder = new ViewHolder();
				holder.avatar = (ImageView) view.findViewById(R.id.avatar);
				holder.ownerIcon = (ImageView) view.findViewById(R.id.owner_icon);
				holder.unreadMsgView = (TextView) view.findViewById(R.id.unread_msg_number);
				holder.nameTextview = (TextView) view.findViewById(R.id.name);
				holder.tvHeader = (TextView) view.findViewById(R.id.header);
				holder.tvSignature = (TextView) view.findViewById(R.id.signature);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.tvSignature.setVisibility(View.GONE);
			holder.ownerIcon.setVisibility(View.GONE);
			
			UserInfo user = getItem(position);
			String header = user.getHeader();
			
			// Position 0 gets the owner header and a half-transparent owner icon (alpha 160), but
			// only when its id matches the owner's.
			if (position == 0) {
				if (position == 0 && user.getId().equals(groupOwnerId)) {
					holder.tvHeader.setVisibility(View.VISIBLE);
					holder.tvHeader.setText(R.string.qztitle);
					holder.tvHeader.setBackgroundColor(Color.WHITE);
					holder.tvHeader.setPadding((int) getResources().getDimension(R.dimen.c_content_mlr),
							(int) getResources().getDimension(R.dimen.ddiy12),
							(int) getResources().getDimension(R.dimen.c_content_mlr),
							(int) getResources().getDimension(R.dimen.ddiy0));
					holder.ownerIcon.setVisibility(View.VISIBLE);
					holder.ownerIcon.setAlpha(160);
				}
			}
			// 群主后的第一项总要显示分组标题
			else if (position != 1 && (header == null || header.equals(getItem(position - 1).getHeader()))) {
				// Hidden when the index letter is missing or the same as the row above. Position 1
				// is excluded, so the first row after the owner always shows its header.
				holder.tvHeader.setVisibility(View.GONE);
			} else {
				// A blank index letter shows no header bar.
				if ("".equals(header)) {
					holder.tvHeader.setVisibility(View.GONE);
				} else {
					holder.tvHeader.setBackgroundColor(Color.parseColor(getString(R.color.bg)));
					holder.tvHeader.setVisibility(View.VISIBLE);
					holder.tvHeader.setText(header);
				}
			}
			
			holder.nameTextview.setText(user.getName() + "");
			if (user.getSignature() != null) {
				holder.tvSignature.setVisibility(View.VISIBLE);
				holder.tvSignature.setText(user.getSignature());
			}
			if (holder.unreadMsgView != null)
				holder.unreadMsgView.setVisibility(View.INVISIBLE);
			// While scrolling, a row that has not been loaded yet shows the default head.
			// Otherwise a scaled 80x80 image is requested.
			if (judegIsLoadMap.get(position) == null && !isIdle) {
				// 滚动中先显示默认头像
				holder.avatar.setImageResource(R.drawable.bg_head_b);
			} else {
				App.imageLoader.displayImage(
						ImageUtils.imageUrlToScale(user.getHeadImage(), ImageUtils.ScaleType.T80x80), holder.avatar,
						ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
			}
			
			return view;
		}
		
		class ViewHolder {
			ImageView avatar;
			ImageView ownerIcon;// 显示群主的icon
			TextView unreadMsgView;
			TextView nameTextview;
			TextView tvHeader;
			TextView tvSignature;
		}
	}
	
	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		footLoad();
	}
	
	/**
	 * Example with 150 members: page 2 covers indexes 99 to 149 (51 ids). Page 3 would start at
	 * 198, which is not below 150, so loading more is turned off.
	 */
	private void footLoad() {
		currentPage = currentPage + 1;
		List<String> list = new ArrayList<String>();
		// Stops loading once the next page would start past the end of the group's member list.
		if ((currentPage - 1) * pageSize < group.getMembers().size()) {
			int i = group.getMembers().size() - (currentPage - 1) * pageSize;
			int size = 0;
			// The end index is clamped to the member count.
			if (group.getMembers().size() > currentPage * pageSize) {
				size = currentPage * pageSize;
			} else {
				size = group.getMembers().size();
			}
			
			for (int j = (currentPage - 1) * pageSize; j < size; j++) {
				list.add(group.getMembers().get(j));
			}
			
			loadMoreTask(list);
		} else {
			// The footer must still be told that loading is done, or its spinner stays visible.
			mAbPullToRefreshView.setLoadMoreEnable(false);
			mAbPullToRefreshView.onFooterLoadFinish();
		}
	}
	
	/**
	 * Loads the next page without a blocking dialog. get() only waits one second, and update()
	 * then sends the request for the given ids.
	 */
	public void loadMoreTask(final List<String> uidList) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		
		item.setListener(new AbTaskListener() {
			
			@Override
			public void update() {
				LogUtils.logi("loadMoreTask_update", "currentPage:" + currentPage);
				taskgetGroupMemberListByUid(uidList, false);
			}
			
			@Override
			public void get() {
				LogUtils.logi("loadMoreTask_get", "currentPage:" + currentPage);
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		
		mAbTask.execute(item);
	}

	
//	加载图片
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When the list comes to rest, avatars are loaded for the visible range recorded by
		// onScroll.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isIdle=true;
			// _start_index advances to _end_index, so a later idle event without a new onScroll
			// does not reload the same range.
			while (_start_index < _end_index) {
				LogUtils.logi("_start_index", _start_index + "");
				ImageView iv = (ImageView) view.findViewWithTag(_start_index);
				// Skips positions already loaded and positions whose tagged ImageView is not
				// found. The index is into groupInfo's member list, which holds only the most
				// recent response.
				if (judegIsLoadMap.get(_start_index) == null && iv != null
						&& groupInfo.getGroupMemberList().get(_start_index) != null
						&& groupInfo.getGroupMemberList().get(_start_index).getHeadImage() != null) {
					App.imageLoader.displayImage(groupInfo.getGroupMemberList().get(_start_index).getHeadImage(), 
							iv, ImageUtils.getDisplayImageOptions(R.drawable.bg_head_b, 5));
					judegIsLoadMap.put(_start_index, _start_index);
					LogUtils.logi("onScrollStateChanged_loadImage", _start_index + "");
				}
				_start_index++;
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Any scroll away from the top marks the list as busy. Only onScrollStateChanged sets it
		// back to idle.
		if (firstVisibleItem != 0) {
			isIdle = false;
		}
		_start_index = firstVisibleItem;
		_end_index = firstVisibleItem + visibleItemCount;
	}
	
}
