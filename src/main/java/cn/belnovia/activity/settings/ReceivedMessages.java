/*
 * Lists messages sent to the current account, paging them from the server and falling back to a
 * locally cached response when the server gives nothing usable. init wires two adapters, one over
 * totalList for the paged DragListView and one over list for search results, reads the cache once
 * into arrLocalMessageItems and requests the first page. Each page response is appended to
 * totalList and written to the cache file, and pageIndex advances only when a full page came back.
 * Typing in the search box hides the paged list and shows the part of totalList whose id or name
 * contains the text; tapping either list opens MessageDetail for the item's msgId.
 */
package cn.belnovia.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.settings.RecievedMsgAdapter;
import cn.belnovia.model.settings.MessageItem;
import cn.belnovia.model.settings.RE_MessageItem;
import cn.belnovia.utils.FileCache;
import cn.belnovia.view.DragListView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ReceivedMessages extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DragListView.OnRefreshLoadingMoreListener {

	private Button back;
	private EditText etSearch;

	private ListView listView;
	private DragListView totalListView;

	private RecievedMsgAdapter adapter;
	private RecievedMsgAdapter totalAdapter;

	/**
	 * list holds the current search hits and totalList holds every message loaded so far;
	 * searchList refills list only from totalList, so a search never queries the server.
	 */
	private List<MessageItem> list = new ArrayList<MessageItem>();
	private List<MessageItem> totalList = new ArrayList<MessageItem>();

	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Messages parsed from the cache when the screen opens; null if reading or parsing throws, or
	 * if the cached result is absent or marked failed.
	 */
	private List<MessageItem> arrLocalMessageItems;

	/**
	 * pageIndex is the next page to request; it starts at 1 and grows only after a full page of
	 * pageSize items.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_received_messages);
		findViews();
		bindViews();
		init();
	}

	@Override
	public void findViews() {
		back = (Button) findViewById(R.id.back_btn);
		etSearch = (EditText) findViewById(R.id.et_search);
		listView = (ListView) findViewById(R.id.search_list);
		totalListView = (DragListView) findViewById(R.id.message_list);
	}

	@Override
	public void bindViews() {
		back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		totalListView.setOnItemClickListener(this);
		totalListView.setOnRefreshListener(this);
		totalListView.enableAutoFetchMore(true);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text made only of spaces passes this check but trims to an empty string, which
				// every id and name contains, so all loaded messages are listed.
				if (!TextUtils.isEmpty(s.toString())) {
					totalListView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					searchList(etSearch.getText().toString().trim(), true);
				} else {
					listView.setVisibility(View.GONE);
					totalListView.setVisibility(View.VISIBLE);
				}
			}

		});

	}

	@Override
	public void init() {
		adapter = new RecievedMsgAdapter(this, list);
		listView.setAdapter(adapter);

		totalAdapter = new RecievedMsgAdapter(this, totalList);
		totalListView.setAdapter(totalAdapter);

		// Read before the first request, so showLocalData has it ready when the first response is
		// empty or rejected.
		arrLocalMessageItems = getLocalData();

		loadMoreData();
	}

	private List<MessageItem> getLocalData() {
		try {
			String content = FileCache.readFileData("json_recieve_msg", this);
			RE_MessageItem result = JSON
					.parseObject(content, RE_MessageItem.class);
			if (result != null && result.isResult()) {
				return result.getMsgList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 加载更多数据
	private void loadMoreData() {
		RequestParams params = new RequestParams();
		params.put("function", "messageToMe");
		params.put("account", app.getAccount());
		params.put("token", app.getToken());
		params.put("page", pageIndex + "");
		params.put("pageSize", pageSize + "");
		// Each call posts the current pageIndex and only onSuccess advances it, so a failed
		// request leaves the same page to be asked for on the next load more.
		client.post(Constant.SystemContext.sUrl, params, new AsyncHttpResponseHandler() {

			String content = "";

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dismissLoadingDlg();
				totalListView.onLoadMoreComplete(false);
				App.showToast(R.string.connect_server_fail);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dismissLoadingDlg();
				totalListView.onLoadMoreComplete(false);
				try {
					content = new String(arg2, getString(R.string.text_code));
					// Bodies of two bytes or fewer are skipped without touching the list or the
					// cache.
					if (!TextUtils.isEmpty(content) && arg2.length > 2) {
						RE_MessageItem result = JSON.parseObject(content,
								RE_MessageItem.class);
						// A null parse, a false result and a null list on page 1 all fall back to
						// the cache; on later pages a null list only shows a load failure toast.
						if (result == null) {
							showLocalData();
						} else {
							if (!result.isResult()) {
								App.showToast(result.getReason());
								showLocalData();
							} else {
								if (result.getMsgList() == null) {
									if (pageIndex == 1) {
										showLocalData();
									} else {
										App.showToast("加载数据失败");
									}
								} else {
									// Example with pageSize 10: page 1 with 10 items moves
									// pageIndex to 2 and passes false; page 2 with 4 items keeps
									// pageIndex at 2, shows the all-loaded toast and passes true.
									if (result.getMsgList().size() < pageSize) {
										FileCache.writeFileData(
												"json_recieve_msg", content,
												ReceivedMessages.this);
										if (pageIndex == 1
												&& result.getMsgList().size() == 0) {
											showLocalData();
										} else {
											App.showToast("数据加载完毕");
										}
										totalListView.onLoadMoreComplete(true);
									} else {
										FileCache.writeFileData(
												"json_recieve_msg", content,
												ReceivedMessages.this);
										pageIndex++;
										totalListView.onLoadMoreComplete(false);
									}
									// New items are appended after the paging decision, so a page
									// 1 with zero items shows the cache instead and adds nothing.
									if (result.getMsgList().size() > 0) {
										totalList.addAll(result.getMsgList());
										FileCache.writeFileData(
												"json_recieve_msg", content,
												ReceivedMessages.this);
									}
									totalAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showLocalData() {
		// The cache is copied in only while totalList is empty, so cached messages are never mixed
		// into pages already loaded; if the cache is also null the failure toast shows.
		if (totalList.size() == 0) {
			if (arrLocalMessageItems != null)
				totalList.addAll(arrLocalMessageItems);
			else
				App.showToast(R.string.tip_receivedsmsglist_fail);
		}
		totalAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((Adapter) parent.getAdapter()).getCount();
		try {
			// A null item or one that is not a MessageItem throws here and is caught, so the click
			// does nothing; items without a msgId are ignored as well.
			MessageItem item = (MessageItem) parent
					.getItemAtPosition(position);
			String msgId = item.getMsgId();
			if (msgId != null) {
				Intent intent = new Intent(this, MessageDetail.class);
				intent.putExtra("msgId", msgId);
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button is given this listener, so any click that reaches it closes the
		// screen.
		finish();
	}

	private void searchList(String str, boolean isByNo) {
		// The result list is rebuilt from scratch on every change and given a new adapter; the
		// isByNo false branch would match names only.
		list.clear();
		if (isByNo) {
			for (int i = 0; i < totalList.size(); i++) {
				if (totalList.get(i).getId().contains(str)
						|| totalList.get(i).getName().contains(str)) {
					list.add(totalList.get(i));
				}
			}
		} else {
			for (int i = 0; i < totalList.size(); i++) {
				if (totalList.get(i).getName().contains(str)) {
					list.add(totalList.get(i));
				}
			}
		}

		adapter = new RecievedMsgAdapter(this, list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		loadMoreData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
