/*
 * Lets the user type an id into a search bar and lists the matching users that a "searchById"
 * server request returns; tapping a row opens that user's profile. The search bar callbacks
 * (onKey, onSearch) check the text and the network, then getFriendsById sends the request, and
 * initUI refills arrFriendInfos, which the adapter displays. onCreate must call findViews,
 * bindViews and init in that order: bindViews needs lvFriends, and init needs both searchBar and
 * adapter.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.contact.ListSearchFriendAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.UserInfo;
import cn.belnovia.model.result.RE_FriendSearch;
import cn.belnovia.view.DynamicDataSearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索可加的球友界面
 * 
 * @类名 SearchBelnoviaActivity
 */
public class SearchBelnoviaActivity extends BaseActivity implements
		android.view.View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener,
		DynamicDataSearchBar.SearchListener {

	/**
	 * Passed to the adapter in bindViews; initUI, onClear and onKey only clear or refill this list
	 * and never reassign it, so the adapter and the activity keep working on the same object.
	 */
	private List<UserInfo> arrFriendInfos = new ArrayList<UserInfo>();
	private ListSearchFriendAdapter adapter;
	private ListView lvFriends;

	private DynamicDataSearchBar searchBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_belnovia);
		findViews();
		bindViews();
		init();
	}

	@Override
	public void findViews() {
		lvFriends = (ListView) findViewById(R.id.lv_friends);

		textView_title.setText(R.string.search_belnovia);
		textView_right_title.setVisibility(View.INVISIBLE);
		
		searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
	}

	@Override
	public void bindViews() {
		// 初始化好友适配器
		adapter = new ListSearchFriendAdapter(this, arrFriendInfos);
		lvFriends.setAdapter(adapter);
		
		lvFriends.setOnItemClickListener(this);
	}

	@Override
	public void init() {
		searchBar.setMaxLength(16);
		searchBar.hideSpeech();
		searchBar.setHint(R.string.notice_input_belnovia);
		searchBar.setListener(this);
		searchBar.showSearchBtn();
		adapter.notifyDataSetChanged();
	}

	private void getFriendsById(final String id) {
		// An empty id only shows the input prompt, and no request is sent.
		if (TextUtils.isEmpty(id))
		{
			App.showToast(R.string.notice_input_belnovia); // 请输入球迷号
		}
		else
		{
			BelnoviaManager.getInstance().handleMethod(
					Constant.SystemContext.sUrl,
					BelnoviaManager.getInstance().getRequestParams("searchById", // 功能码
							app.getToken(), // Token
							app.getAccount(), // 账号
							"1", // 搜索类型
					id // 名称或ID
					), RE_FriendSearch.class,
					new BelnoviaCallBack<RE_FriendSearch>() {
						// The list is refreshed first, then the soft keyboard is dismissed.
						public void onSuccess(RE_FriendSearch result, String json) {
							initUI(result);
							disInputMethod();
						}
					}, this);
		}
	}
	
	protected void initUI(RE_FriendSearch friendSearch) {
		// A null user list leaves the previous results on screen and shows "no data". An empty
		// list clears the screen and shows the same toast.
		if (friendSearch.getUserList() != null) {
			arrFriendInfos.clear();
			arrFriendInfos.addAll(friendSearch.getUserList());
			adapter.notifyDataSetChanged();
			
			if (friendSearch.getUserList().size() == 0) {
				App.showToast(R.string.no_data); // 没有数据
			}
		}
		else {
			App.showToast(R.string.no_data); // 没有数据
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Only a non-null item opens UserInfoActivity, with the user's id passed under the "id"
		// extra.
		UserInfo friendInfo = (UserInfo) adapter.getItem(position);

		if (friendInfo != null)
		{
			Intent intent = new Intent(this, UserInfoActivity.class);
			intent.putExtra("id",friendInfo.getId());
			startActivity(intent);
		}
	}
	
	@Override
	protected void onDestroy() {
		dismissTitleBarProgress();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	@Override
	public void onClear() {
		// Setting the same adapter again makes the ListView rebuild its rows from the now-empty
		// list, without a call to notifyDataSetChanged.
		arrFriendInfos.clear();
		lvFriends.setAdapter(adapter);
	}

	/**
	 * Typing alone triggers nothing; a search starts only from onKey or onSearch.
	 */
	@Override
	public void onChanged(String txt) {
		
	}

	@Override
	public void onKey(int keyCode, KeyEvent event,String queryText) {
		// Empty text clears the results. Otherwise a search runs only on an Enter key-down, or
		// when keyCode is -1 and the event is null.
		if (TextUtils.isEmpty(queryText)) {
			arrFriendInfos.clear();
			lvFriends.setAdapter(adapter);
		}
   	    else if ((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) ||
   	    		(keyCode == - 1 && event == null)) {
   	    	disInputMethod();
   	    	if (App.checkNetwork())
   			{
   	    		getFriendsById(queryText);
			}else {
				App.showToast(R.string.no_internet);
			}
		}
	}

	@Override
	public void onSearch(String queryText) {
    	disInputMethod();
   	    if (App.checkNetwork())
		{
   	    	// A query of only whitespace, such as "   ", trims to empty and clears the list
   	    	// instead of searching.
   	    	if (TextUtils.isEmpty(queryText.trim()))
   			{
				arrFriendInfos.clear();
				lvFriends.setAdapter(adapter);
			}
   	    	else {
   	    		// If replaceSymbol changes the trimmed text, nothing happens: no request is sent
   	    		// and no toast is shown.
   	    		String text = replaceSymbol(queryText.trim());
				if (queryText.trim().equals(text))
				{
					getFriendsById(queryText.trim());
				}
			}
		}else {
			App.showToast(R.string.no_internet);
		}
	}

}
