/*
 * Shows organisations near a coordinate for one service category. The coordinate, organisation
 * type and category arrive as intent extras. A reverse geocode turns the coordinate into an
 * address label, and searchNearby requests fill a pull-to-refresh list page by page, first showing
 * a cached first page. A getCategoryTag request finds the child categories of the current tag;
 * when any exist, the right title button opens a drop-down whose choice replaces the category
 * filter and reloads from page 1. Tapping the address label takes a single location fix that
 * replaces the coordinate and reloads both the address and the list.
 */
package cn.belnovia.activity.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.contact.ServiceDetailMenuAdapter;
import cn.belnovia.adapter.service.ServiceDetailAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.market.Category;
import cn.belnovia.model.market.RECategory;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.model.service.OrgList;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务列表
 */
@SuppressWarnings({ "unused", "static-access", "deprecation" })
public class ServiceDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener,
		OnGetGeoCoderResultListener {

	private AbPullToRefreshView abPullToRefreshView;
	private String lon;
	private String lat;

	private ListView listview;
	private List<OrgList> userList;
	private String orgType;
	private String categoryTag;
	private String orgTagName;

	GeoCoder mSearch = null;
	// Set by the pull gestures and cleared in either search callback, so only the animation that
	// was started gets finished.
	public boolean IsRefresh = false;
	public boolean IsLoadMore = false;
	// Set when the filter or location changes, so the next non-empty result calls
	// notifyDataSetInvalidated instead of notifyDataSetChanged.
	private boolean isSwitch = false;
	// One-based number of the next page to request; reset to 1 whenever the list must be rebuilt.
	private int page = 1;
	private int pageSize = 10;
	// Child categories of categoryTag; stays empty until getCategoryTag succeeds, and its size
	// decides whether the right button is shown.
	private List<Category> cat;
	private TextView tv_dingwei;
	private List<Category> categories;
	private ListView pop_listView;
	private PopupWindow popupWindow;
	// Id of the chosen child category; once set it replaces categoryTag as the search filter.
	private String reclassify;
	private ServiceDetailAdapter adapter;
	private TextView tv_placeholder;
	private LocationClient mLocClient;
	private MyLocationListenner listenner = new MyLocationListenner();
	private LocationClientOption option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_detail);
		// Views must exist before setData fills them, and getData must run before getCityName
		// because it parses lat and lon.
		setView();
		getData();
		getCityName();
		setData();

	}

	private void setView() {
		textView_right_title.setVisibility(View.GONE);
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView);
		tv_placeholder = (TextView) findViewById(R.id.tv_placeholder);
		listview = (ListView) findViewById(R.id.listview);
		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		tv_dingwei = (TextView) findViewById(R.id.tv_dingwei);
		tv_dingwei.setOnClickListener(this);
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(getPauseOnScrollListener());
		setABListTextSize(abPullToRefreshView);
	}

	private void getData() {
		Intent intent = getIntent();
		lon = intent.getStringExtra("lon");
		lat = intent.getStringExtra("lat");
		orgType = intent.getStringExtra("orgType");
		categoryTag = intent.getStringExtra("categoryTag");
		orgTagName = intent.getStringExtra("orgTagName");
	}

	private void getCityName() {
		// 百度地图
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// Precondition: the lat and lon extras must be numeric strings, since Float.valueOf throws
		// on anything else, including the text "null".
		Float flat = Float.valueOf(String.valueOf(lat));
		Float flng = Float.valueOf(String.valueOf(lon));
		LatLng ptCenter = new LatLng(flat, flng);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}

	private void setData() {
		textView_title.setText(orgTagName);
		textView_right_title.setText("");
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView_right_title
				.getLayoutParams();
		params.width = (int) (getResources().getDimension(R.dimen.ddiy22));
		params.height = (int) (getResources().getDimension(R.dimen.ddiy22));
		textView_right_title.setBackgroundResource(R.drawable.service_sub_category);
		userList = new ArrayList<OrgList>();
		// Shows the first page saved by the last successful page-1 search for this category before
		// the network answers.
		userList = this.getCache(this, categoryTag + "_sub_preference", "key", OrgList.class);
		adapter = new ServiceDetailAdapter(ServiceDetailActivity.this, userList);
		listview.setAdapter(adapter);
		getAroundOrg();

		cat = new ArrayList<Category>();
		getCategoryTag();
	}

	private void getCategoryTag() {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
				"getCategoryTag", app.getToken(), "supplyDemand"),
				RECategory.class,
				new BelnoviaCallBack<RECategory>() {

					@Override
					public void onSuccess(RECategory result, String json) {
						categories = new ArrayList<Category>();
						categories.addAll(result.getCategories());
						if (categories != null && categories.size() > 0) {
							if (!TextUtils.isEmpty(categoryTag)) {
								for (Category category : categories) {
									if (categoryTag.equals(category.getId())) {
										cat = category.getChildCategory();
										break;
									}
								}
							}
						}
						// The success and failure paths both set the right button from cat; on
						// failure cat keeps whatever it held before.
						if(cat.size() == 0){
							textView_right_title.setVisibility(View.GONE);
						}else{
							textView_right_title.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						if(cat.size() == 0){
							textView_right_title.setVisibility(View.GONE);
						}else{
							textView_right_title.setVisibility(View.VISIBLE);
						}
					}
				}, this);
	}

	private void getAroundOrg() {
		String select = "";
		// A chosen child category narrows the search; without one the top-level categoryTag is
		// used.
		if (!TextUtils.isEmpty(reclassify)) {
			select = reclassify;
		} else {
			select = categoryTag;
		}
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
				"searchNearby", app.getToken(), app.getAccount(), lon, lat,
						"", orgType, select, page + "", pageSize + ""),
				FoundServiceObj.class, new BelnoviaCallBack<FoundServiceObj>() {

					@Override
					public void onSuccess(FoundServiceObj result) {

						// Page 1 replaces the list and rewrites the cache. A page with fewer than
						// 10 rows (e.g. 7) means there is nothing more, so load-more and
						// pull-refresh are both switched off.
						if (page == 1) {
							userList.clear();
							setCache(ServiceDetailActivity.this, categoryTag + "_sub_preference",
									"key", JSON.toJSONString(result.getUserList()));
							if(result.getUserList() != null && result.getUserList().size() < 10){
								abPullToRefreshView.setLoadMoreEnable(false);
								abPullToRefreshView.setPullRefreshEnable(false);
							}
						}
						if (result.getUserList() != null && result.getUserList().size() != 0) {
							userList.addAll(result.getUserList());
							// isSwitch is consumed once, so only the first result after a filter
							// or location change invalidates the adapter.
							if (isSwitch) {
								isSwitch = false;
								adapter.notifyDataSetInvalidated();
							} else {
								adapter.notifyDataSetChanged();
							}
							// Advances only on a non-empty page: after a full page 1 the next
							// request asks for page 2.
							page++;
						} else {
							// An empty page marks the end of the data; onHeaderRefresh is what
							// turns load-more back on.
							adapter.notifyDataSetChanged();
							abPullToRefreshView.setLoadMoreEnable(false);
						}

						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}

						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
						// Either the list or the no-data text is visible, never both.
						if (userList.size() == 0) {
							tv_nodata.setVisibility(View.VISIBLE);
							abPullToRefreshView.setVisibility(View.GONE);
						} else {
							tv_nodata.setVisibility(View.GONE);
							abPullToRefreshView.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);

						if (IsRefresh) {
							abPullToRefreshView.onHeaderRefreshFinish();
							IsRefresh = false;
						}

						if (IsLoadMore) {
							abPullToRefreshView.onFooterLoadFinish();
							IsLoadMore = false;
						}
						if (userList.size() == 0) {
							tv_nodata.setVisibility(View.VISIBLE);
							abPullToRefreshView.setVisibility(View.GONE);
						} else {
							tv_nodata.setVisibility(View.GONE);
							abPullToRefreshView.setVisibility(View.VISIBLE);
						}
					}

				}, this);
	}

	@Override
	public void doRightClick() {
		if (isFastDoubleClick()) {
			return;
		}
		// The drop-down opens only when the current tag has child categories.
		if (cat.size() > 0) {
			initControls();
		}
	}

	private void initControls() {
		View view = LayoutInflater.from(this).inflate(R.layout.pop_publish_lv
				, null);
		ServiceDetailMenuAdapter padapter = new ServiceDetailMenuAdapter(this, cat);
		pop_listView = (ListView) view.findViewById(R.id.listview);
		pop_listView.setAdapter(padapter);
		pop_listView.setOnItemClickListener(pop_click);

		// Measures the first row with unspecified constraints to get one row height. If all rows
		// would exceed the screen less three rows, the list is clamped. Example: 20 rows of 50 px
		// on an 800 px screen give 1000 > 650, so the height becomes 650.
		View childView = pop_listView.getAdapter().getView(0, null, pop_listView);
		childView.measure(0, 0);
		int height = childView.getMeasuredHeight();
		int count = pop_listView.getAdapter().getCount();
		if (height * count > App.screenH - height * 3) {
			ViewGroup.LayoutParams layoutParams = pop_listView
					.getLayoutParams();
			layoutParams.height = (int) (App.screenH - height * 3);
			pop_listView.setLayoutParams(layoutParams);
			pop_listView.requestLayout();
		}
		// The popup is as wide as the placeholder plus the right button plus a ddiy6 margin, and
		// drops down under the placeholder.
		popupWindow = new PopupWindow(view, (tv_placeholder.getWidth() + textView_right_title.getWidth()) + (int)getResources().getDimension(R.dimen.ddiy6), ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable so that a tap outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(tv_placeholder, 0, 0);
	}

	AdapterView.OnItemClickListener pop_click = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a child category restarts paging at 1 and marks a switch, so the result
			// replaces the list.
			page = 1;
			reclassify = cat.get(position).getId();// 二级分类id
			isSwitch = true;
			getAroundOrg();
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The detail screen opens only with a network connection and receives the row's orgId and
		// name.
		if (!App.checkNetwork()) {
			App.showToast("网络连接错误，请检查网络。");
			return;
		} else {
			Intent i = new Intent();
			i.setClass(this, OrgInfoActivity.class);
			i.putExtra("orgId", userList.get(position).getId());
			i.putExtra("name", userList.get(position).getName());
			startActivity(i);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		IsLoadMore = true;
		loadTask();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		IsRefresh = true;
		// Refreshing re-enables load-more, which an empty or short page may have disabled.
		abPullToRefreshView.setLoadMoreEnable(true);
		refreshTask();
	}

	/**
	 * 上拉加载任务
	 */
	private void loadTask() {
		// AbTask runs getList, which pauses one second, and then update, which issues the search
		// for the current page.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {

			@Override
			public void update(List<?> list) {
				getAroundOrg();
			}

			@Override
			public List<?> getList() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;

			}
		});
		mAbTask.execute(item);
	}

	/**
	 * 下拉刷新 任务
	 */
	private void refreshTask() {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();

		item.setListener(new AbTaskListListener() {

			@Override
			public void update(List<?> list) {
				// A refresh always restarts from page 1, so the page-1 branch clears the list and
				// rewrites the cache.
				page = 1;
				getAroundOrg();
			}

			@Override
			public List<?> getList() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;

			}
		});

		mAbTask.execute(item);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		// The label is shown only for a successful geocode with a non-empty address and a
		// coordinate inside latitude 3.4–54 and longitude 73–136; otherwise it is hidden.
		if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
			Double d_lat = Double.valueOf(lat);
			if (d_lat < 3.4
					|| d_lat > 54) {
				// 在国外
				tv_dingwei.setVisibility(View.GONE);
			} else {
				Double d_lng = Double.valueOf(lon);
				if (d_lng < 73 || d_lng > 136) {
					tv_dingwei.setVisibility(View.GONE);
				} else {
					if (TextUtils.isEmpty(reverseGeoCodeResult.getAddress())) {
						tv_dingwei.setVisibility(View.GONE);
					} else {
						tv_dingwei.setVisibility(View.VISIBLE);
						tv_dingwei.setText(reverseGeoCodeResult.getAddress());
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		
		case R.id.tv_dingwei:
			setLocation();
			break;
		}
	}
	
	private void setLocation() {
		// A new client is created on each tap; it requests bd09ll coordinates, and the listener
		// stops it after the first fix.
		mLocClient = new LocationClient(getApplicationContext());
		option = new LocationClientOption();

		option.setCoorType("bd09ll");
		option.setPriority(1);
		option.disableCache(false);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(listenner);
		mLocClient.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// option is null until the address label has been tapped, so the GPS toggle is considered
		// only after a location request.
		if(option != null){
			if (option.isOpenGps()) {// 如果开启了手机GPS
				toggleGPS();
			}
		}
	}
	
	private void toggleGPS() {
		Intent gpsIntent = new Intent();
		// Sends a broadcast to the system settings widget provider through a PendingIntent; a
		// cancelled intent is only printed.
		gpsIntent.setClassName("com.android.settings",
				"com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory("android.intent.category.ALTERNATIVE");
		gpsIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(this, 0, gpsIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a location client that is still running when the screen is destroyed.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}
	
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix replaces the coordinate with the device position, resets paging, and stops the
			// client so that only one fix is used. It then redoes the address lookup and the
			// search, which replaces the list because isSwitch is set.
			if (location != null) {
				lon = location.getLongitude()+"";
				lat = location.getLatitude()+"";
				page = 1;
				isSwitch = true;
				mLocClient.stop();
				getCityName();
				getAroundOrg();
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {

		}

	}
}
