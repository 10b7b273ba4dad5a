/*
 * Shows the user's contacts in a pull-to-refresh list with a letter sidebar, a search bar and a
 * footer that counts ordinary contacts. getContactList rebuilds contactList from
 * ContactListManager's map: ordinary contacts are sorted, and the five fixed entries keyed XLXR,
 * PYQ, QL, GFJG and FWQY go in front. Those fixed entries are also kept in publicContactList, the
 * adapter's no-filter list. Tapping a fixed entry opens its screen, tapping any other row opens a
 * profile, and a context menu deletes ordinary contacts locally and then on the server. refresh
 * runs on resume and when the fragment is shown again; a pull fetches the list from the server
 * after one second.
 */
package cn.belnovia.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.MainActivity;
import cn.belnovia.activity.contact.FriendCircleActivity;
import cn.belnovia.activity.contact.GroupsActivity;
import cn.belnovia.activity.contact.NewContact;
import cn.belnovia.activity.contact.OfficialMissionActivity;
import cn.belnovia.activity.contact.SearchFriendActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.contact.ContactAdapter;
import cn.belnovia.db.InviteMessgeDao;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.contact.ContactListManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.result.RE_UserInfo;
import cn.belnovia.utils.CommonUtils;
import cn.belnovia.view.DynamicDataSearchBar;
import cn.belnovia.widget.Sidebar;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人列表页
 * 
 */
public class ContactlistFragment extends Fragment implements View.OnClickListener,AbPullToRefreshView.OnHeaderRefreshListener,DynamicDataSearchBar.SearchListener {
	private AbPullToRefreshView abPullToRefreshView;
	private ListView listView;
	private DynamicDataSearchBar searchBar;
	/**
	 * Mirrors the last onHiddenChanged value so that onResume does not refresh while the fragment
	 * is hidden behind another tab.
	 */
	private boolean hidden;
	private Sidebar sidebar;
	private ContactAdapter adapter;
	/**
	 * Backing list of the adapter: the same instance is passed to ContactAdapter, so
	 * getContactList clears and refills it in place and the rows change after
	 * notifyDataSetChanged.
	 */
	private List<UserInfo> contactList;
	/**
	 * Holds only the fixed entries, in display order; its size is subtracted from contactList's
	 * size to get the footer count.
	 */
	private List<UserInfo> publicContactList;
	/**
	 * Profile last opened by a tap; refresh removes it from the adapter once it is missing from
	 * the rebuilt list, for example after it was deleted on the profile screen.
	 */
	private UserInfo currentUser;
	
	/**
	 * Sum of unread counts of the entries getContactList leaves out (fixed entries and temp
	 * users); refresh resets it to zero and shows it on the main activity's contact badge.
	 */
	private int unreadContactMsg;
	
	private TextView footerCountTxt;
	private View footerView;

	/**
	 * Set by the pull gesture and cleared by whichever path first calls onHeaderRefreshFinish, so
	 * the header animation is ended once per pull.
	 */
	public boolean IsRefresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// 下拉刷新
		abPullToRefreshView = (AbPullToRefreshView) getView().findViewById(R.id.abPullToRefreshView);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setLoadMoreEnable(false);
		abPullToRefreshView.setPullRefreshEnable(true);
		
		listView = (ListView) getView().findViewById(R.id.list);
		sidebar = (Sidebar) getView().findViewById(R.id.sidebar);
		// Both lists must exist before getContactList fills them and before addFooterView reads
		// their sizes.
		contactList = new ArrayList<UserInfo>();
		publicContactList = new ArrayList<UserInfo>();
		
		//获取联系人列表
		getContactList();
		// 添加底部联系人数量
		addFooterView();
		//设置adapter
		adapter = new ContactAdapter(getActivity(), R.layout.row_contact, contactList,sidebar);
		adapter.setNotifyOnChange(true);
		adapter.setNoFilterList(publicContactList);
		listView.setAdapter(adapter);
		// The sidebar gets the adapter as well as the list, so it can jump the list to the row for
		// a letter.
		sidebar.setListView(listView,adapter);
		
		// 滑动时不加载图片
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(
				App.imageLoader, true, false);
		// Pauses image loading while the user drags the list but keeps loading during a fling.
		listView.setOnScrollListener(pauseOnScrollListener);
		
		//搜索框
		searchBar = (DynamicDataSearchBar) getView().findViewById(R.id.searchBar);
		searchBar.setAdapter(adapter);
		searchBar.setHideView(sidebar);
		searchBar.setListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows at position count or beyond are the footer, so taps there are ignored; with
				// 5 fixed entries and 2 contacts, positions 0 to 6 are entries and position 7 is
				// the footer.
				int count =0;
				if(contactList.isEmpty())
					count = 0;
				else
					count = contactList.size();
				// Drops a second tap that comes too soon after the first, so a screen is not
				// opened twice.
				if(!BaseActivity.isFastDoubleClick()){
					if (position < count) {
						UserInfo u = adapter.getItem(position);
						if(u == null)return;
						String name = u.getUsername();
						
						// Fixed entries are recognised by username; every other username is
						// treated as a real contact ID.
						if("XLXR".equals(name)){
							Intent intent = new Intent(getActivity(), NewContact.class);
							startActivity(intent);
						}else if ("PYQ".equals(name)) {
							Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
							startActivity(intent);
						} else if("QL".equals(name)){
							//群聊
							if(Constant.Main.successReadEMConversationList){
								startActivity(new Intent(getActivity(), GroupsActivity.class));
							}else{
								App.showToast(getString(R.string.txfwqljz));
							}
						}else if ("GFJG".equals(name)) {
							Intent intent = new Intent(getActivity(), OfficialMissionActivity.class);
							intent.putExtra("type", "officail");
							startActivity(intent);
						} else if ("FWQY".equals(name)) {
							Intent intent = new Intent(getActivity(), OfficialMissionActivity.class);
							intent.putExtra("type", "service");
							startActivity(intent);
						} else {
							//进入用户信息界面
							String userId = adapter.getItem(position).getUsername();
							// Remembered so that refresh can drop this user from the adapter if
							// the profile screen removed them.
							currentUser = ContactListManager.getInstance().getUserById(userId);
							startActivity(new Intent(getActivity(), UserInfoActivity.class).putExtra("id", userId));
						}
					}
				}
			}
		});

		registerForContextMenu(listView);
		((BaseActivity)getActivity()).setABListTextSize(abPullToRefreshView);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		UserInfo u = adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		// Only ordinary contacts get the delete menu; the five fixed entries and the two system
		// contact IDs show no menu, so they cannot be deleted.
		if (u != null && !u.getUsername().equalsIgnoreCase("PYQ") && !u.getUsername().equalsIgnoreCase("XLXR")
				&& !u.getUsername().equalsIgnoreCase("GFJG") && !u.getUsername().equalsIgnoreCase("FWQY")
				&& !u.getUsername().equalsIgnoreCase("QL") 
				&& !u.getUsername().equalsIgnoreCase(Constant.SystemContext.QYTD_ID) && !u.getUsername().equalsIgnoreCase(Constant.SystemContext.JWY_ID)	) {
			getActivity().getMenuInflater().inflate(R.menu.delete_contact, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isHandled = true;
		if (item.getItemId() == R.id.delete_contact) {
			isHandled = true;
			// 删除被选中的联系人
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			final UserInfo tobeDeleteUser = adapter.getItem(menuInfo.position);
			// The row is looked up by the context menu's position, so it must still match the
			// adapter's current items.
			deleteContact(tobeDeleteUser);
		} else {
			isHandled = super.onContextItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Refreshes only when the fragment becomes visible; becoming hidden just records the
		// state.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param tobeDeleteUser
	 */
	private void deleteContact(final UserInfo tobeDeleteUser) {
		// The local store, the adapter and the stored invite messages are updated before the
		// server call, whatever its result.
		ContactListManager.getInstance().deleteUser(tobeDeleteUser.getUsername());

		adapter.remove(tobeDeleteUser);
		InviteMessgeDao.getInstance(getActivity()).delete("username", tobeDeleteUser.getUsername());

		// With no rows left the search text is cleared and the soft keyboard hidden, so the user
		// is not left in an empty filtered view.
		if (adapter.getCount() == 0) {
			searchBar.setQueryText("");
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getActivity().getCurrentFocus() != null)
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
		// The footer is recomputed after the removal, so it drops by one right away.
		footerCountTxt.setText(getContactCount());
		
		//到服务器删除联系人
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("deleteFriend", App.getInstance().getToken(), App.getInstance().getAccount(),
				tobeDeleteUser.getUsername(),"1"), CommonResponse.class, new BelnoviaCallBack<CommonResponse>() {
			@Override
			public void onSuccess(CommonResponse result) {
				try {
					// The chat conversation is removed only after the server reports success; an
					// error here is shown as a toast on the UI thread.
					EMChatManager.getInstance().deleteConversation(tobeDeleteUser.getUsername());
				} catch (Exception e) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getActivity(), "删除失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			
			public void onFail(int requestType, String message) {
			    super.onFail(requestType, message);
			}
		});
	}

	// 刷新联系人列表
	public void refresh() {
		// Reset before getContactList adds to it, so the badge shows the current unread total, not
		// a running sum.
		unreadContactMsg = 0;
		try {
			// The lists shared with the adapter are rebuilt on the UI thread, so refresh can be
			// called from any thread.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					getContactList();
					
					// Without this step a user deleted elsewhere could stay visible in the
					// adapter's filtered rows after the rebuild.
					if (currentUser != null && !contactList.contains(currentUser)) {
					    // 如果当前删除了某个用户,刷新一下adapter后要判断数量是否为0,为0清空搜索内容
    					adapter.remove(currentUser);
    					if (adapter.getCount() == 0) {
    					    searchBar.setQueryText("");
                        }
					}
					
					footerCountTxt.setText(getContactCount());
					adapter.notifyDataSetChanged();
					((MainActivity) getActivity()).ivContact.setNewNum(unreadContactMsg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getContactList() {
		// Cleared in place and never replaced, because the adapter and the footer count hold these
		// same list references.
		contactList.clear();
		publicContactList.clear();
        
		Map<String, UserInfo> users = ContactListManager.getInstance().getContactList();
		Iterator<Map.Entry<String, UserInfo>> iterator = users.entrySet().iterator();
		
		while (iterator.hasNext()) {
		    // 将系统联系人和临时联系人排除在外
		    Map.Entry<String, UserInfo> entry = iterator.next();
		    // Fixed entries and temp users do not count as ordinary contacts; only their unread
		    // counts are kept.
		    if (entry.getKey().equals("XLXR") || entry.getKey().equals("PYQ")
                    || entry.getKey().equals("QL") || entry.getKey().equals("GFJG")
                    || entry.getKey().equals("FWQY") || entry.getValue().getTempuser() != null) {
		        unreadContactMsg += entry.getValue().getUnreadMsgCount();
                continue;
            }
			contactList.add(entry.getValue());
		}
		
        // 排序
        CommonUtils.CollectionsSort(contactList);
		
		// 添加系统联系人入口
		publicContactList.add(0, users.get("FWQY"));
		// Each add at index 0 pushes the earlier ones back, so the final order is XLXR, PYQ, QL,
		// GFJG, FWQY; a missing key adds null, which the tap handler skips.
		publicContactList.add(0, users.get("GFJG"));
		publicContactList.add(0, users.get("QL"));
		publicContactList.add(0, users.get("PYQ"));
		publicContactList.add(0, users.get("XLXR"));
		
		// Fixed entries go above the sorted contacts; with 3 contacts the list has 8 rows and the
		// footer shows 3.
		contactList.addAll(0, publicContactList);
		
		// Ends the pull header animation when the rebuild comes from a pull.
		if (IsRefresh) {
		    abPullToRefreshView.onHeaderRefreshFinish();
		    IsRefresh = false;
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//取消监听，防止内存泄露
		searchBar.destroy();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.textView_right_title:
			intent = new Intent(getActivity(), SearchFriendActivity.class);
			startActivity(intent);
		default:
			break;
		}
	}
	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		IsRefresh = true;
		// Sets the flag before the task starts, so the server callback and getContactList know to
		// end the header animation.
		refreshTask();
	}
	
	private void refreshTask() {
		// getList only waits one second in the background; update then starts the server fetch and
		// writes the footer before the response arrives.
		AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListListener() {
            @Override
            public List<?> getList() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void update(List<?> list) {
                refreshContact();
                footerCountTxt.setText(getContactCount());
            }
        });
        mAbTask.execute(item);
	}
	
	/**
	 * 刷新好友
	 */
	public void refreshContact(){
        BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager.getInstance().getRequestParams("contactList", App.getInstance().getToken(), App.getUserinfo().getAccount(),"1"),
                RE_UserInfo.class, new BelnoviaCallBack<RE_UserInfo>() {
                    @Override
                    public void onSuccess(RE_UserInfo re_contact) {
                        // A non-null list replaces the local store and the rows are rebuilt;
                        // getContactList then ends the animation, while a null list ends it
                        // directly.
                        if( re_contact.getNewContactList()!=null){
                            ContactListManager.getInstance().saveLocalUserList(re_contact.getNewContactList());
                            getContactList();
                            footerCountTxt.setText(getContactCount());
                            adapter.notifyDataSetChanged();
                        } else if (IsRefresh) {
                            abPullToRefreshView.onHeaderRefreshFinish();
                            IsRefresh = false;
                        }
                    }

                    public void onFail(int requestType, String message) {
                        super.onFail(requestType, message);
                        // On failure the local list is left as it was and only the header
                        // animation is ended.
                        if (IsRefresh) {
                            abPullToRefreshView.onHeaderRefreshFinish();
                            IsRefresh = false;
                        }
                    }
                });
	}
	
	 /**
     * 获取联系人条目数
     */
    private String getContactCount() {
        // Counts only ordinary contacts: for example 8 rows minus 5 fixed entries gives 3.
        return getString(R.string.row_footer_text,
                String.valueOf((contactList.size() - (publicContactList == null ? 0 : publicContactList.size()))));
    }
    
    /**
     * 添加朋友条目数量
     */
    private void addFooterView() {
        if (null != contactList) {
            // Inflated once and kept, so onChanged can remove it and add it back as the query
            // changes.
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.row_footer, null);
            footerCountTxt = (TextView) footerView.findViewById(R.id.count_num);
            footerCountTxt.setText(getContactCount());
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onChanged(String txt) {
        // A non-empty query turns off pull-to-refresh and hides the footer; clearing the query
        // turns both back on.
        if (!TextUtils.isEmpty(txt)) {
            abPullToRefreshView.setPullRefreshEnable(false);
            listView.removeFooterView(footerView);
        }else {
            abPullToRefreshView.setPullRefreshEnable(true);
            listView.addFooterView(footerView);
        }
    }

    @Override
    public void onKey(int keyCode, KeyEvent event, String queryText) {}

    @Override
    public void onClear() {}

    @Override
    public void onSearch(String txt) {}
}
