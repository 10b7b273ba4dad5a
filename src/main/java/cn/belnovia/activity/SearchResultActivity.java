/*
 * Runs a service search screen that shows hot words, the five most recent queries, and server
 * results for a typed, tapped or remembered query. onCreate sets up views and adapters, starts a
 * single location request and loads hot words, then initData reads saved history and the intent
 * extras. Every search goes through doSearch, which records the query, sends it with the GPS text
 * captured in initData and, on success, swaps the hot-word panel for the result list. A location
 * fix feeds locateCity, which stores the resolved address in preferences; buildAddress reads it
 * back to label the results.
 */
package cn.belnovia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.db.HistoryDao;
import cn.belnovia.activity.contact.AlertDialog_HX;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.adapter.search.SearchResultAdapter;
import cn.belnovia.ApiConstants;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.HistorySearch;
import cn.belnovia.model.SearchInfo;
import cn.belnovia.model.result.RE_HotSearch;
import cn.belnovia.model.result.RE_SearchInfo;
import cn.belnovia.model.service.CityName;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.utils.Logger;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.utils.RequestLimiter;
import cn.belnovia.utils.DebugLog;
import cn.belnovia.view.DynamicDataSearchBar;
import cn.belnovia.view.FlowLayout;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.iflytek.cloud.SpeechUtility;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查询服务
 */
public class SearchResultActivity extends BaseActivity implements AdapterView.OnItemClickListener,
DynamicDataSearchBar.SearchListener {

	/**
	 * onActivityResult matches these request codes to tell a city pick apart from a confirmed
	 * history clear.
	 */
	protected static int CITY_REQUEST_CODE = 1;
	protected static int CLEAR_HISTORY_REQUEST_CODE = 2;
	protected SearchResultAdapter resultAdapter;
	protected AsyncHttpClient httpClient;
	protected ListView resultListView;
	/**
	 * This list is handed to SearchResultAdapter when the adapter is built, and onSearchKey clears
	 * it when the query becomes empty.
	 */
	protected List<SearchInfo> searchResults;
	protected DynamicDataSearchBar searchBar;
	protected ListView historyListView;
	private FlowLayout hotWordsLayout;
	private LinearLayout resultLayout;
	private LinearLayout hotLabelLayout;
	private RelativeLayout historyContainer;
	private TextView locationText;
	private TextView clearHistoryText;
	private ImageView refreshImage;
	/** 纬度 */
	protected Double latitude;
	/** 经度 */
	protected Double longitude;
	/**
	 * Both values are read from intent extras in initData; noDataTip decides whether the no-data
	 * panel is shown.
	 */
	protected String title;
	protected String noDataTip;
	private float density;
	/**
	 * itemMargin is 4dp converted to pixels, e.g. density 2.0 gives 8px, and it is applied to
	 * every side of each hot-word label.
	 */
	private int itemMargin;
	private List<String> hotWords;
	/**
	 * HistoryAdapter reads this field on every call, so refreshHistory only has to replace the
	 * reference and notify for row positions to match the list.
	 */
	List<HistorySearch> historyList;
	private HistoryAdapter historyAdapter;
	/**
	 * These are captured once in initData and sent with every search; later fixes from
	 * locationListener do not change them.
	 */
	private String latText;
	private String lonText;
	/** 定位相关 */
	public LocationClient locationClient = null;
	/**
	 * locationListener is registered in initLocation and unregistered in onDestroy.
	 */
	public BDLocationListener locationListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_found_service);
		// initDisplayMetrics runs first so itemMargin is set before loadHotWords lays out cached
		// words, and initViews runs before initAdapters, which attaches listeners to the views it
		// finds.
		initDisplayMetrics();
		initViews();
		initAdapters();
		initLocation();
		loadHotWords();
		initData();
	}

	protected void initData() {
		// locateCity writes and buildAddress reads this "belnovia" preference store, so both
		// depend on this assignment.
		this.preferences = PreferenceUtils.getPreferences(App.getInstance(),
				"belnovia", Context.MODE_APPEND);
		 if (UpLoadGPS.getCurrentGPS() != null) {
			
		 latText = UpLoadGPS.getCurrentGPS().getLat();
		 lonText = UpLoadGPS.getCurrentGPS().getLon();
		 }
		historyList = HistoryDao.getInstance(this).getAll();
		title = this.getIntent().getStringExtra("title");
		noDataTip = this.getIntent().getStringExtra("noDataTip");
		this.textView_title.setText(title);
		this.tv_nodata.setText(noDataTip);
		this.linearlayout_nodata.setVisibility(noDataTip == null ? View.GONE
				: View.VISIBLE);
		 historyAdapter = new HistoryAdapter();
		this.historyListView.setAdapter(historyAdapter);
		// Tapping a history row fills the search bar, sets currentQuery so the refresh button can
		// repeat it, and searches the stored word without the symbol check that typed input gets.
		this.historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				disInputMethod();
				searchBar.setQueryText(historyList.get(arg2).getHotWorld());
				searchBar.hideSuggestions();
				searchBar.clearSearchFocus();
				currentQuery = replaceSymbol(historyList.get(arg2).getHotWorld());
				doSearch(historyList.get(arg2).getHotWorld());
			}
		});
		if (historyList.size() > 0) {// 如果有历史记录，就显示历史记录
			historyContainer.setVisibility(View.VISIBLE);
		} else {
			historyContainer.setVisibility(View.GONE);
		}
	}

	protected void initLocation() {
		locationListener = new LocationListener();
		locationClient = new LocationClient(this.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// A scan span of 0 asks the SDK for one fix instead of periodic updates; requestLocation
		// below triggers it once the client reports that it has started.
		option.setScanSpan(0);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(locationListener);
		locationClient.start();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		} else
			Log.d("LocSDK3", "locClient is null or not started");
		
	}

	protected void initViews() {
		// The search bar takes the place of the base title bar, so that bar is hidden.
		this.relativeLayout_top_title.setVisibility(View.GONE);
		hotLabelLayout = (LinearLayout) findViewById(R.id.hot_lable_ll);
		historyContainer = (RelativeLayout) findViewById(R.id.mark_relative);
		resultLayout = (LinearLayout) findViewById(R.id.search_result_ll);
		locationText = (TextView) findViewById(R.id.mSResult_location);
		clearHistoryText = (TextView) findViewById(R.id.mDel_history);
		refreshImage = (ImageView) findViewById(R.id.mSearch_result_refresh_image);
		hotWordsLayout = (FlowLayout) findViewById(R.id.mSearchHot_tv);

		textView_left_title.setText("");
		searchBar = (DynamicDataSearchBar) findViewById(R.id.searchBar);
		resultListView = (ListView) findViewById(R.id.sr_service_lv);
		historyListView = (ListView) findViewById(R.id.mSHistory_listview);
		// Key, submit, cancel and close events from the search bar come back to this activity
		// through SearchListener.
		searchBar.setListener(this);
		searchBar.setOpenListener(this);
		searchBar.setHint(R.string.found_service_hint);
	}

	protected void initAdapters() {
		this.httpClient = new AsyncHttpClient();
		searchResults = new ArrayList<SearchInfo>();
		this.resultAdapter = new SearchResultAdapter(this,
				R.layout.item_server_result, searchResults);
		this.resultListView.setAdapter(resultAdapter);
		this.resultListView.setOnItemClickListener(this);

		// Refresh and clear-history taps go to onClick, which calls super.onClick before it
		// switches on the view id.
		refreshImage.setOnClickListener(this);
		clearHistoryText.setOnClickListener(this);
	}

	@Override
	public void onSearchBarOpened() {

	}

	@Override
	public void onSearchKey(int keyCode, KeyEvent event, String query) {
		// When the query is empty, the results are cleared and the adapter is set again so the
		// list redraws empty; otherwise only Enter key-down, or a bar trigger with keyCode -1 and
		// no event, starts a search.
		if (TextUtils.isEmpty(query)) {
			this.searchResults.clear();
			this.resultListView.setAdapter(resultAdapter);
		} else {
			// 回车键按下，或由搜索栏直接触发（keyCode 为 -1 且无按键事件）
			if ((keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
					|| (keyCode == -1 && event == null)) {
				disInputMethod();
				if (App.checkNetwork()) {
					if (TextUtils.isEmpty(query.trim())) {
						App.showToast("内容不能为空");
					} else {
						// The query is searched only when replaceSymbol leaves the trimmed text
						// unchanged, and any difference shows the toast instead. Unlike
						// onSearchSubmit, this path leaves currentQuery as it was.
						String tempsanitize = replaceSymbol(query.trim());
						if (query.trim().equals(tempsanitize)) {
							doSearch(query.trim());
						} else {
							App.showToast("内容不能有符号或空格");
						}
					}
				} else {
					App.showToast("网络连接错误，请检查网络。");
				}
			}

		}
	}

	/****************************
	 * Bd定位SDK回调 Implementation
	 *************************************/
	/**
	 * 定位监听
	 */
	public class LocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// A fix is accepted only while a coordinate is still unset, and any later or null
			// callback stops the client, so this path reverse-geocodes at most one fix.
			if (location != null
					&& (latitude == null || longitude == null)) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				locateCity();
			} else {
				locationClient.stop();
			}
		}

		@Override
		public void onReceivePoi(BDLocation arg0) {

		}
	}


	/**
	 * 关闭搜索界面
	 */
	@Override
	public void closeSearch() {
		this.finish();
	}

	/**
	 * 根据给定的关键字搜索服务
	 * 
	 * @param query 搜索关键字
	 */
	protected void doSearch(String query) {
		// The query is saved to history before the request is sent, so failed searches also appear
		// in history.
		saveHistory(query);
		this.displayTitleBarProgress();
		// The parameters are the method name, token, account, "2", the query, then longitude and
		// latitude text; null coordinates are sent as empty strings.
		Map<String, String> params = BelnoviaManager.getInstance()
				.getRequestParams("searchById", app.getToken(),
						app.getAccount(), "2", query,
						"" + (lonText == null ? "" : lonText),
						"" + (latText == null ? "" : latText));
		BelnoviaManager.getInstance().handleMethod(ApiConstants.Urls.SERVICE, params,
				RE_SearchInfo.class, new BelnoviaCallBack() {
					@Override
					public void onSuccess(final BaseResponse response) {
						handleSearchInfo((RE_SearchInfo) response);

					}

					// The location label is refreshed only when buildAddress has a complete
					// address. An empty or null user list shows a toast and leaves the panels as
					// they were.
					public void handleSearchInfo(final RE_SearchInfo result) {
						dismissTitleBarProgress();
						
						if(!TextUtils.isEmpty(buildAddress())){
							locationText
							.setText(getResources().getString(
									R.string.current_location)
									+ buildAddress());
						}
						if (result.getUserList() == null
								|| result.getUserList().size() == 0) {
							App.showToast("没有符合的结果");
						} else {
							hotLabelLayout.setVisibility(View.GONE);
							resultLayout.setVisibility(View.VISIBLE);
							resultAdapter.setData(result.getUserList());
						}
					}

					@Override
					public void onFail(int errorCode, String errorMsg) {
						super.onFail(errorCode, errorMsg);
						SearchResultActivity.this.dismissTitleBarProgress();
						App.showToast("搜索失败");
					}
				}, this);

	}

	/**
	 * currentQuery holds the last sanitized query, which the refresh button repeats. It is set by
	 * onSearchSubmit and by history taps, but not by hot-word taps or the key path.
	 */
	private String currentQuery = null;

	@Override
	public void onSearchSubmit(String query) {
		disInputMethod();
		if (App.checkNetwork()) {
			if (TextUtils.isEmpty(query.trim())) {
				App.showToast("内容不能为空格");
			} else {
				String tempsanitize = replaceSymbol(query.trim());
				// The sanitized text is stored here even when the check below rejects the raw
				// query.
				currentQuery = replaceSymbol(query.trim());
				if (query.trim().equals(tempsanitize)) {
					doSearch(query.trim());
				} else {
					App.showToast("内容不能有符号或空格");
				}
			}
		} else {
			App.showToast("网络连接错误，请检查网络。");
		}

	}

	@Override
	public void onSearchCancel(String query) {
		// Cancel reloads history from the database and returns to the hot-word panel with the
		// results cleared.
		refreshHistory();
		hotLabelLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		resultAdapter.reset();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is acted on, so dismissing the clear dialog any other way leaves history
		// intact.
		if (resultCode == RESULT_OK) {
			if (requestCode == CITY_REQUEST_CODE) {
				String city = data.getStringExtra("cityName");
				// City names longer than four characters are cut for the title bar, e.g. a
				// five-character name becomes its first four characters plus "...".
				if (city != null && city.length() > 4) {
					city = city.substring(0, 4) + "...";
				}
				textView_left_title.setText(city);
				// A picked city replaces latitude and longitude, which locateCity uses; doSearch
				// still sends latText and lonText.
				if (data.hasExtra("lat"))
					latitude = data.getDoubleExtra("lat", 0d);
				if (data.hasExtra("lon"))
					longitude = data.getDoubleExtra("lon", 0d);
				resultAdapter.reset();
			} else if (requestCode == CLEAR_HISTORY_REQUEST_CODE) {// 清空历史记录
				HistoryDao.getInstance(this).deleteAll();
				refreshHistory();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// 显示语音平台是否完成安装界面
		SpeechUtility.getUtility().checkServiceInstalled();
		super.onResume();
	}

	/**
	 * 清空默认重置搜索结果显示
	 */
	@Override
	public void resetResultView() {
		// This does the same as onSearchCancel without reloading history, and it shows the no-data
		// panel only when noDataTip is non-empty.
		hotLabelLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		resultAdapter.reset();
		this.linearlayout_nodata
				.setVisibility(!TextUtils.isEmpty(noDataTip) ? View.VISIBLE
						: View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The organization detail screen opens only when the tapped result is not the user's own
		// organization; a null own orgId lets any result open.
		if (app.getUserInfo().getOrgId() == null
				|| !app.getUserInfo().getOrgId()
						.equals(resultAdapter.getItem(position).getId())) {
			Intent intent = new Intent();
			intent.setClass(SearchResultActivity.this, OrgInfoActivity.class);
			intent.putExtra("orgId", searchResults.get(position).getId());
			intent.putExtra("name", searchResults.get(position).getName());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mDel_history:
			// A confirmation dialog is launched for a result, and the actual deletion happens in
			// onActivityResult.
			if (historyList.size() > 0) {// 有历史记录可清除
				Intent intent = new Intent(this, AlertDialog_HX.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg",
						getString(R.string.str_clear_cache));
				startActivityForResult(intent, CLEAR_HISTORY_REQUEST_CODE);
			} else {
				DebugLog.show("已经没有记录了哦！");
			}
			break;
		case R.id.mSearch_result_refresh_image://点击刷新，重新定位并重新搜索
			Logger.d("aking", "onclick..................");
			// Refresh re-geocodes the stored latitude and longitude without asking for a new fix,
			// then repeats currentQuery if one exists.
			locateCity();
			if(!TextUtils.isEmpty(currentQuery)){//有数据的时候
				doSearch(currentQuery);
			}
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// After a restart, the listener stops the client again on its next callback once both
		// coordinates are set.
		if (locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {// 关闭定位
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		// The search bar's destroy runs before super.onDestroy.
		this.searchBar.destroy();
		super.onDestroy();
	}

	private void refreshHistory() {
		this.historyList = HistoryDao.getInstance(this).getAll();
		this.historyAdapter.notifyDataSetChanged();
		if (historyList.size() > 0) {// 如果有历史记录，就刷新历史记录，同时显示历史记录
			historyContainer.setVisibility(View.VISIBLE);
		} else {
			historyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存历史记录，如果此条数据在历史记录中，就修改其时间戳到最新。如果不在历史记录中就到数据库中。
	 */
	private void saveHistory(String query) {
		// A repeated query gets its timestamp updated through the "hotdesc" key; a new query is
		// inserted, then every row outside the five newest by timestamp is deleted, so a sixth
		// distinct query removes the oldest one.
		if (isInHistory(query)) {
			HistoryDao.getInstance(SearchResultActivity.this).update(
					new HistorySearch(query, System.currentTimeMillis()),
					"hotdesc", query);
		} else {
			HistoryDao.getInstance(SearchResultActivity.this).save(
					new HistorySearch(query, System.currentTimeMillis()));
			// 超过五条数据，就删除之前的数据
			HistoryDao
					.getInstance(this)
					.excuteSql(
							"delete from historysearch where id not in("
									+ " select id from historysearch order by timestamp desc limit 5)");
		}
		// Reloading here keeps historyList current for the next isInHistory check.
		refreshHistory();
	}

	/**
	 * The match is an exact string comparison against the in-memory list, not a database lookup.
	 */
	private boolean isInHistory(String query) {
		for (int i = 0; i < historyList.size(); i++) {
			if (query.equals(historyList.get(i).getHotWorld())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 加载热门搜索
	 */
	private void loadHotWords() {
		// Cached words for this account are shown at once, and the server is asked only when
		// RequestLimiter allows "hotWordSearch"; otherwise the cached words stay on screen.
		this.hotWords = getCache(this, app.getAccount()
				+ "HotSearch", "hotsearch_json", String.class);
		if (hotWords.size() > 0) {
			showHotWords(hotWords);
		}
		Map<String, String> params = BelnoviaManager.getInstance()
				.getRequestParams("hotWordSearch", app.getToken(),
						app.getAccount(), "voiceCloudService");
		if (RequestLimiter.getInstance().canRequest("hotWordSearch")) {
			BelnoviaManager.getInstance().handleMethod(ApiConstants.Urls.SERVICE, params,
					RE_HotSearch.class, new BelnoviaCallBack() {
						@Override
						public void onSuccess(final BaseResponse response) {
							handleHotSearch((RE_HotSearch) response);
						}

						public void handleHotSearch(final RE_HotSearch result) {

							// Old labels are removed before new ones are added so cached words are
							// not shown twice, and the fresh list is cached as JSON for the next
							// launch.
							hotWords.clear();
							hotWordsLayout.removeAllViews();
							setCache(SearchResultActivity.this,
									app.getAccount() + "HotSearch",
									"hotsearch_json",
									JSON.toJSONString(result.getData()));
							hotWords = result.getData();
							showHotWords(hotWords);
						}

						@Override
						public void onFail(int errorCode, String errorMsg) {
							super.onFail(errorCode, errorMsg);
							DebugLog.show(errorMsg);
						}
					}, this);
		}

	}

	/**
	 * 根据给定的热门词初始化热门搜索关键字列表
	 * 
	 * @param hotwords
	 *            热门词
	 */
	protected void showHotWords(List<String> hotwords) {
		// Each call appends one styled, clickable TextView per word without clearing the layout
		// first.
		for (int i = 0; i < hotwords.size(); i++) {
			TextView mTextView = new TextView(this);
			ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(itemMargin, itemMargin, itemMargin,
					itemMargin);
			mTextView.setLayoutParams(layoutParams);
			mTextView.setGravity(Gravity.CENTER);
			mTextView.setTextAppearance(this, R.style.hot_search_style);
			mTextView.setText(hotwords.get(i));
			HotWordClickListener l = new HotWordClickListener(hotwords.get(i));
			mTextView.setOnClickListener(l);
			mTextView.setBackgroundResource(R.drawable.bg_hot_label);
			hotWordsLayout.addView(mTextView);
		}
	}

	/**
	 * 点击搜索热门词事件
	 */
	class HotWordClickListener implements View.OnClickListener {
		String word = null;

		public HotWordClickListener(String word) {
			this.word = word;
		}

		@Override
		public void onClick(View v) {
			// A hot-word tap searches directly, with no symbol check and no change to
			// currentQuery.
			disInputMethod();
			searchBar.setQueryText(word);
			searchBar.hideSuggestions();
			searchBar.clearSearchFocus();
			doSearch(word);
		}
	}

	/**
	 * 设置densitiy相关属性
	 */
	private void initDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		itemMargin = (int) (4 * density);
	}

	/**
	 * 定位
	 */
	private void locateCity() {
		// The coordinates are passed to geocode as text, and the resolved address parts are saved
		// to preferences for buildAddress.
		geocode("" + latitude, "" + longitude, new LocationCallback() {

			@Override
			public void onCityResolved(CityName result) {
				preferences.putString("city", result.getCity());
				preferences.putString("district", result.getDistrict());
				preferences.putString("longcode", result.getLongcode());
				preferences.putString("province", result.getProvince());
				preferences.putString("street", result.getStreet());
				preferences.putString("streetNumber", result.getStreetNumber());
			}
		});
	}

	private String buildAddress() {
		// The variable districe holds the province; the result is "province city street", or an
		// empty string unless all three parts are present.
		String city = preferences.getString("city");
		String districe = preferences.getString("province");
		String street = preferences.getString("street");
		if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(districe)
				&& !TextUtils.isEmpty(street)) {
			return districe + " " + city + " " + street;
		}
		return "";
	}

	class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return historyList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return historyList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// A new row inflates item_search_history and caches its TextView in a holder tag;
			// recycled rows reuse that holder.
			if (arg1 == null) {
				arg1 = LayoutInflater.from(SearchResultActivity.this).inflate(
						R.layout.item_search_history, null, false);
				HistoryViewHolder holder = new HistoryViewHolder();
				holder.text = (TextView) arg1.findViewById(R.id.mHistory_tv);
				arg1.setTag(holder);
			}
			HistoryViewHolder holder = (HistoryViewHolder) arg1.getTag();
			HistorySearch history = historyList.get(arg0);
			holder.text.setText(history.getHotWorld());
			return arg1;
		}

	}

	class HistoryViewHolder {
		TextView text;
	}
}
