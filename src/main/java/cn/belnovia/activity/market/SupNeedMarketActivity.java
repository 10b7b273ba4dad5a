/*
 * Shows a paged list of supply and demand posts, filtered by supply/demand type, industry category
 * and region, and fetched from the server through BelnoviaManager. onCreate calls init, which sets
 * up views, cached posts and the cached region, then either loads page 1 directly or first turns
 * the GPS position into a region through getCityName. Filter changes from the popup, the region
 * wheel and child activities mostly go through refreshListView, which resets paging and calls
 * synServerSupNeeds. Pull-to-refresh and load-more go through refreshTask, which waits 500 ms,
 * picks curLastId and then requests. A broadcast receiver registered in init and unregistered in
 * onDestroy updates the title icon and drops deleted posts.
 */
package cn.belnovia.activity.market;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.ImageViewActivity;
import cn.belnovia.activity.MultiListviewActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.market.SupNeedMarketAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.Region;
import cn.belnovia.model.market.GeoRegion;
import cn.belnovia.model.market.LatLon;
import cn.belnovia.model.market.RESupplyNeedList;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.model.service.CityName;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.utils.WheelUtils;
import cn.belnovia.widget.BottomFloatListView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListListener;
import com.ab.view.pullview.AbPullToRefreshView;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class SupNeedMarketActivity extends BaseActivity implements
		View.OnClickListener, AbPullToRefreshView.OnHeaderRefreshListener,
		AbPullToRefreshView.OnFooterLoadListener,
		WheelUtils.OnMyDismissListener, AdapterView.OnItemClickListener {
	/**
	 * Shows geo.getSimple(), or a city name of at most four characters plus "..." after request
	 * 2000.
	 */
	private TextView tv_cityname;
	private BottomFloatListView supNeedListView; // 列表

	private LinearLayout allType; // 全部行业 行业
	private LinearLayout allSupneed; // 全部供需 供需
	private LinearLayout allCountry; // 全国 地区
	private SupNeedMarketAdapter adapter;
	private LinearLayout publishBtn;
	private View topLine;
	private AbPullToRefreshView abPullToRefreshView; // 下拉刷新
	/**
	 * True while a pull-down refresh runs; it suppresses the title-bar spinner, makes refreshTask
	 * clear curLastId, and is reset by finishRefresh.
	 */
	private boolean isRefresh;
	/**
	 * True while a footer load runs; finishRefresh closes the footer and resets it.
	 */
	private boolean isLoadMore;

	// 存放供需列表
	public static List<SupplyNeed> supplyNeeds;
	private Dialog dialog;
	private TextView allTypeText;
	/**
	 * Server filter: "" for all, "demand" or "supply"; stays null until a popup row is chosen.
	 */
	private String selectType; // 页面供需选择
	/**
	 * Industry code returned by MultiListviewActivity under request 1000; null until one is
	 * chosen.
	 */
	private String categoryCode; // 行业Code
	private TextView noDataTv;
	private TextView allSupneedText; // 页面供需选择的文字(供/需/全部)
	private TextView allSupneedArrow; // 箭头

	private LinearLayout topSupneedLL;
	private LinearLayout topSupneedLL1;
	private LinearLayout topSupneedLL2;
	private LinearLayout topSupneedLL3;
	private TextView topSupneedLL1Txt;
	private TextView topSupneedLL2Txt;
	private TextView topSupneedLL3Txt;
	private TextView topSupneedLL1Select;
	private TextView topSupneedLL2Select;
	private TextView topSupneedLL3Select;
	private PopupWindow popupWindow;
	/**
	 * The three check marks of the popup, filled once when the popup is built;
	 * clickTopSupneedSelect hides all and shows the chosen one.
	 */
	private List<TextView> selects = new ArrayList<TextView>();

	/**
	 * Next page to request, starting at 1; it only advances when a reply carries items, so an
	 * empty reply leaves it unchanged.
	 */
	private int page = 1;
	private int pagesize = 10;
	/**
	 * Id of the last loaded post, sent with the page number; "" for any fresh load.
	 */
	private String curLastId;

	/**
	 * Set before opening the publish or my-market screen; onResume then reloads provinces and
	 * drops the cached wheel dialog so it is rebuilt.
	 */
	private Boolean isPublish = false;

	private IntentFilter filter;
	private UIBroadcastReceiver uiReceiver;

	/**
	 * Current region filter; its region id is sent with each list request, and "" means
	 * nationwide.
	 */
	private GeoRegion geo = new GeoRegion();
	/**
	 * Cached region list; after init it holds only the current region, at index 0.
	 */
	private List<GeoRegion> geoRegions = new ArrayList<GeoRegion>();

	/**
	 * Once the user picks a region on the wheel, a later getCityName reply no longer replaces it.
	 */
	private boolean isSelect = false;
	private LatLon latlon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WheelUtils.initProvince(this);
		setContentView(R.layout.activity_subneedmarket);
		init();
		// latlon is read in init, so init must run first; with no position, or a latitude string
		// of "4.9E-324", the list loads with the cached or default region, otherwise the first
		// load waits for getCityName's reply.
		if (latlon == null || (latlon!=null && "4.9E-324".equals(latlon.getLat()))) {
			refreshListView();
		} else {
			getCityName(latlon.getLat(),latlon.getLon());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isPublish) {
			WheelUtils.initProvince(this);
			// Clearing the dialog forces WheelUtils.showAlertCities to build a new one on the next
			// region tap.
			dialog = null;
			isPublish = false;
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		refreshRedUpdate();
	}

	@Override
	public void init() {
		// The receiver is registered before anything else so updates that arrive while the screen
		// is built are not missed.
		addFilterForPush();
		latlon = UpLoadGPS.getCurrentGPS();
		refreshRedUpdate();
		// Sizes the right title button as a ddiy30 square before the market icon is set on it.
		android.widget.RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView_right_title
				.getLayoutParams();
		params.width = (int) getResources().getDimension(R.dimen.ddiy30);
		params.height = (int) getResources().getDimension(R.dimen.ddiy30);
		textView_right_title
				.setBackgroundResource(R.drawable.icon_market_details);
		textView_title.setText(R.string.supneed_market);
		findView();
		// Posts cached under the account are shown first; synServerSupNeeds rewrites this cache
		// from each page-1 reply.
		supplyNeeds = getCache(this, "market_preference", app.getAccount(),
				SupplyNeed.class);
		geoRegions = getCache(this, "region", app.getAccount(), GeoRegion.class);
		if (!geoRegions.isEmpty()) {
			geo = geoRegions.get(0);
		} else {
			// No cached region: uses an empty id with 全国/不限 names, the same nationwide case that
			// onDismiss maps to an empty id.
			geo = new GeoRegion("", "全国", "不限", "不限");
			geoRegions.add(geo);
		}
		tv_cityname.setText(geo.getSimple());
		adapter = new SupNeedMarketAdapter(this, R.layout.row_supneedmarket,
				supplyNeeds);
		supNeedListView.setAdapter(adapter);
		supNeedListView.setBottomBar(publishBtn);
		bindView();
		setABListTextSize(abPullToRefreshView);
	}

	private void findView() {
		allType = (LinearLayout) findViewById(R.id.allType); // 全部行业 行业
		allSupneed = (LinearLayout) findViewById(R.id.allSupneed); // 全部供需 供需
		allCountry = (LinearLayout) findViewById(R.id.allCountry); // 全国 地区
		supNeedListView = (BottomFloatListView) findViewById(R.id.supNeedListView); // 列表
		abPullToRefreshView = (AbPullToRefreshView) findViewById(R.id.abPullToRefreshView); // 下拉刷新
		publishBtn = (LinearLayout) findViewById(R.id.publishBtn);
		topLine = findViewById(R.id.topLine);
		tv_cityname = (TextView) findViewById(R.id.tv_cityname);
		allTypeText = (TextView) findViewById(R.id.allTypeText);
		noDataTv = (TextView) findViewById(R.id.noDataTv);
		allSupneedText = (TextView) findViewById(R.id.allSupneedText); // 页面供需选择的文字(供/需/全部)
		allSupneedArrow = (TextView) findViewById(R.id.allSupneedArrow); // 箭头
	}

	private void bindView() {
		abPullToRefreshView.setOnHeaderRefreshListener(this);
		abPullToRefreshView.setOnFooterLoadListener(this);
		abPullToRefreshView.setLoadMoreEnable(true);
		abPullToRefreshView.setPullRefreshEnable(true);
		allType.setOnClickListener(this);
		allSupneed.setOnClickListener(this);
		allCountry.setOnClickListener(this);
		publishBtn.setOnClickListener(this);
		supNeedListView.setOnItemClickListener(this);
		supNeedListView.setOnScrollListener(getPauseOnScrollListener());
	}

	@Override
	public void doRightClick() {
		resetSelectTypeUI();
		Intent intent = new Intent(this, MarketMyActivity.class);
		intent.putExtra("geo", geo);
		// Both branches open MarketMyActivity under request 1002; when the list has not been read
		// successfully, a MarketManager update is started first.
		if (Constant.Market.successReadSupplyNeedList) {
			isPublish = true;
			startActivityForResult(intent, 1002);
		} else {
			MarketManager.getInstance().updateSupplyNeedList();
			isPublish = true;
			startActivityForResult(intent, 1002);
		}
	}

	// 同步服务端 请求供需列表
	private void synServerSupNeeds() {
		// The title-bar spinner only shows for first-page loads that are not pull refreshes, since
		// those already show the header.
		if (page == 1 && !isRefresh) {
			displayTitleBarProgress();
		}
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager
				.getInstance()
				.getRequestParams(
						"getSupplyDemands",
						app.getToken(),
						app.getAccount(),
						"supplyDemand",
						page + "", // 页数
						pagesize + "", // 每页显示数
						selectType, // 筛选类型 supply ：供应 demand：需求
						categoryCode, // 分类
						geo.getRegionId(),
						curLastId), // 每页最后一条数据的id
				RESupplyNeedList.class, new BelnoviaCallBack<RESupplyNeedList>() {
					@Override
					public void onSuccess(RESupplyNeedList result, String json) {
						dismissTitleBarProgress();
						// On page 1 the old list is cleared and the reply is cached. Example: a
						// first page of 10 items sets page to 2; the next load asks for page 2
						// with the 10th item's id, and an empty reply there turns load-more off
						// and leaves page at 2.
						List<SupplyNeed> list = result.getSupplyDemandList();
						// 第一页
						if (page == 1) {
							supplyNeeds.clear();
							// 写缓存
							setCache(SupNeedMarketActivity.this, "market_preference", app.getAccount(),
									JSON.toJSONString(list));
							// 搜索到数据如果小于每页查询的数量,不允许上拉加载更多
							if (result.getSupplyDemandList().size() < 10) {
								abPullToRefreshView.setLoadMoreEnable(false);
							}
						}
						if (list.size() != 0) {
							noDataTv.setVisibility(View.GONE);
							// 继续查询到了新数据
							supplyNeeds.addAll(list);
							page++;
						} else {
							// 此次搜索未查询到数据,显示提示
							if (adapter.getCount() == 0) {
								noDataTv.setVisibility(View.VISIBLE);
							}
							// 如果此次分类搜索,没从服务端搜到数据,不允许上拉加载更多
							abPullToRefreshView.setLoadMoreEnable(false);
						}
						adapter.notifyDataSetChanged();
						finishRefresh();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						// Only the spinners and pull indicators are closed; page, curLastId and
						// the list keep their values.
						dismissTitleBarProgress();
						finishRefresh();
						super.onFail(type, errorMsg);
					}
				});
	}

	/**
	 * Closes the popup and restores the black label and down arrow; it is also called before
	 * leaving for other screens.
	 */
	private void resetSelectTypeUI() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		allSupneedText.setTextColor(getResources().getColor(R.color.txt_black));
		allSupneedArrow.setBackgroundResource(R.drawable.icon_arrow_down);
	}

	private void clickTopSupneedSelect(int type, TextView textView,
			String selectText) {
		for (TextView view : selects) {
			view.setVisibility(View.GONE);
		}
		textView.setVisibility(View.VISIBLE);
		resetSelectTypeUI();
		allSupneedText.setText(selectText);
		// Index follows the popup rows: row 1 (0) means all, row 2 (1) demand, row 3 (2) supply;
		// the label text is taken from the chosen row.
		switch (type) {
		case 0:
			selectType = "";
			break;
		case 1:
			selectType = "demand";
			break;
		case 2:
			selectType = "supply";
			break;
		}
		refreshListView();
	}

	private void refreshListView() {
		refreshListView(false);
	}

	/**
	 * Every full reload runs through here: flags reset, load-more re-enabled, open pull indicators
	 * closed, page 1 and an empty curLastId, so the request starts clean; callers shown here
	 * always pass isAdd false, so the adapter is cleared.
	 */
	private void refreshListView(boolean isAdd) {
		isRefresh = false;
		isLoadMore = false;
		abPullToRefreshView.setLoadMoreEnable(true);
		abPullToRefreshView.onHeaderRefreshFinish();
		abPullToRefreshView.onFooterLoadFinish();
		page = 1;
		curLastId = "";
		if (!isAdd) {
			adapter.clear();
		}
		synServerSupNeeds();
		supNeedListView.showBottomBar();
	}

	private void clickAllSupneed(View view) {
		// The popup is built once, at full screen size and not focusable, and is reused; the
		// check-mark list is filled only in this block.
		if (popupWindow == null) {
			LinearLayout ll_dialog = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.popwindow_selecttype, null);
			popupWindow = new PopupWindow(ll_dialog, (int) App.screenW,
					(int) App.screenH, false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.update();
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			topSupneedLL = (LinearLayout) ll_dialog
					.findViewById(R.id.topSupneedLL);
			topSupneedLL1 = (LinearLayout) ll_dialog
					.findViewById(R.id.topSupneedLL1);
			topSupneedLL2 = (LinearLayout) ll_dialog
					.findViewById(R.id.topSupneedLL2);
			topSupneedLL3 = (LinearLayout) ll_dialog
					.findViewById(R.id.topSupneedLL3);
			topSupneedLL1Txt = (TextView) ll_dialog
					.findViewById(R.id.topSupneedLL1Txt);
			topSupneedLL2Txt = (TextView) ll_dialog
					.findViewById(R.id.topSupneedLL2Txt);
			topSupneedLL3Txt = (TextView) ll_dialog
					.findViewById(R.id.topSupneedLL3Txt);
			topSupneedLL1Select = (TextView) ll_dialog
					.findViewById(R.id.topSupneedLL1Select);
			topSupneedLL2Select = (TextView) ll_dialog
					.findViewById(R.id.topSupneedLL2Select);
			topSupneedLL3Select = (TextView) ll_dialog
					.findViewById(R.id.topSupneedLL3Select);
			selects.add(topSupneedLL1Select);
			selects.add(topSupneedLL2Select);
			selects.add(topSupneedLL3Select);
			// A tap on the popup's outer area just closes it, without changing the filter.
			topSupneedLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					resetSelectTypeUI();
				}
			});
			topSupneedLL1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTopSupneedSelect(0, topSupneedLL1Select,
							topSupneedLL1Txt.getText().toString());
				}
			});
			topSupneedLL2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTopSupneedSelect(1, topSupneedLL2Select,
							topSupneedLL2Txt.getText().toString());
				}
			});
			topSupneedLL3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickTopSupneedSelect(2, topSupneedLL3Select,
							topSupneedLL3Txt.getText().toString());
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					resetSelectTypeUI();
				}
			});
		}
		// A second tap on the filter button closes the open popup instead of reopening it.
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(topLine, 0, 0);
			allSupneedText.setTextColor(getResources().getColor(
					R.color.c_50A3FF));
			allSupneedArrow.setBackgroundResource(R.drawable.icon_arrow_up);
		} else {
			resetSelectTypeUI();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// The cover image, phone and nickname cases read their SupplyNeed from the view's tag; the
		// null checks skip views without one.
		SupplyNeed supplyNeed = (SupplyNeed) (v.getTag());
		// The popup toggle is handled before the double-click guard, so it can be opened and
		// closed quickly.
		if (v.getId() == R.id.allSupneed) {
			clickAllSupneed(v);
		} else if (!isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.imageView_cover:
				if (supplyNeed != null && supplyNeed.getImgs().length > 0) {
					Intent intent = new Intent(this, ImageViewActivity.class);
					ImageViewActivity.setArrImages(supplyNeed.getImgs());
					startActivity(intent);
				}
				break;
			case R.id.allType: // 全部行业
				resetSelectTypeUI();
				Intent intent = new Intent(this,
						MultiListviewActivity.class);
				startActivityForResult(intent, 1000);
				break;
			case R.id.allCountry: // 全国
				resetSelectTypeUI();
				// Wheel id 1 is the only id onDismiss acts on.
				WheelUtils.setIndex(1);
				if (dialog == null)
					dialog = WheelUtils.showAlertCities(this, this);
				dialog.show();
				break;
			case R.id.publishBtn:
				isPublish = true;
				Intent intent1 = new Intent(this, MarketPublishActivity.class);
				intent1.putExtra("titleIsCancel", true);
				intent1.putExtra("latlon", latlon);
				if (!geoRegions.isEmpty()) {
					intent1.putExtra("geo", geo);
				}
				// Request 1001's result either inserts the new post or switches to the post's
				// region.
				startActivityForResult(intent1, 1001);
				break;
			case R.id.textView_marketTel: // 拨打电话
				if (supplyNeed != null
						&& !TextUtils.isEmpty(supplyNeed.getPhone())) {
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Uri uri = Uri.parse("tel:" + supplyNeed.getPhone());
					Intent call = new Intent(Intent.ACTION_DIAL, uri);
					startActivity(call);
				}
				break;
			case R.id.nickName: // 点击用户昵称,跳到个人信息页面
				if (supplyNeed != null
						&& !TextUtils.isEmpty(supplyNeed.getUserId())) {
					startActivity(new Intent(this, UserInfoActivity.class)
							.putExtra("id", supplyNeed.getUserId()));
				}
				break;
			}
		}

	}

	@Override
	public void onDismiss(ArrayList<Region> regions, int wheelId) {
		// isSelect is set before parsing, so it stays true even if parsing fails below.
		if (wheelId == 1) {
			isSelect = true;
			try {
				String province = regions.get(0).getName();
				String city = regions.get(1).getName();
				String district = regions.get(2).getName();
				String regionId;
				// Uses the most specific chosen level: with district 不限 and city C, C's id is
				// used; with all levels 不限 and 全国 as province, the id is "".
				if (regions.get(2).getName().equals("不限")) {
					if (regions.get(1).getName().equals("不限")) {
						if (regions.get(0).getName().equals("全国")) {
							regionId = "";
						} else {
							regionId = regions.get(0).getId();
						}
					} else {
						regionId = regions.get(1).getId();
					}
				} else {
					regionId = regions.get(2).getId();
				}
				geo = new GeoRegion(regionId, province, city, district);
				tv_cityname.setText(geo.getSimple());
				refreshListView();
				geoRegions.clear();
				geoRegions.add(geo);
				setCache(this, "region", app.getAccount(),
						JSON.toJSONString(geoRegions));
			} catch (Exception e) {
				App.showToast("暂无该地区");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				// This local selectType hides the field, so only the industry label and
				// categoryCode change here; the supply/demand filter keeps its value.
				String selectType = data.getStringExtra("select_type_title");
				allTypeText.setText(selectType);
				categoryCode = data.getStringExtra("select_type_id");
				refreshListView();
				break;
			case 1001: {
				String regionId = data.getStringExtra("regionId");
				// Same region as shown: the new post is put at the top without asking the server
				// again.
				if (regionId != null && regionId.equals(geo.getRegionId())) {
					SupplyNeed sn = (SupplyNeed) data
							.getSerializableExtra("sn");
					if (sn != null) {
						supplyNeeds.add(0, sn);
						if (supplyNeeds.size() != 0) {
							noDataTv.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
					}
				} else {
					// Otherwise the screen switches to the returned region. The list is replaced
					// when the page-1 reply arrives, and curLastId is cleared.
					GeoRegion geo = (GeoRegion) data
							.getSerializableExtra("geo");
					if (geo != null) {
						this.geo = geo;
						geoRegions.clear();
						geoRegions.add(this.geo);
						// Paging is reset by hand here; the old items stay on screen until the
						// page-1 reply clears them.
						page = 1;
						curLastId = "";
						abPullToRefreshView.setLoadMoreEnable(true);
						tv_cityname.setText(geo.getSimple());
						synServerSupNeeds();
					}
				}
				break;
			}
			case 1002:
				refreshListView();
				break;
			case 2000: {
				String cityname = data.getStringExtra("cityName");
				// Long names are cut: a six-character name shows as its first four characters plus
				// "...".
				if (cityname != null && cityname.length() > 4) {
					cityname = cityname.substring(0, 4) + "...";
				}
				tv_cityname.setText(cityname);
				// Only the region id changes; geo's province and city names stay as they were.
				geo.setRegionId(data.getStringExtra("code"));
				refreshListView();
				break;
			}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the receiver registered in init.
		if (uiReceiver != null) {
			unregisterReceiver(uiReceiver);
		}
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView arg0) {
		// With no network the footer is closed at once and the page is not advanced.
		if (!App.checkNetwork()) {
			App.showToast(R.string.network_noconnect);
			abPullToRefreshView.onFooterLoadFinish();
		} else {
			isLoadMore = true;
			refreshTask();
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView arg0) {
		if (!App.checkNetwork()) {
			App.showToast(R.string.network_noconnect);
			abPullToRefreshView.onHeaderRefreshFinish();
		} else {
			// page is reset before the delayed task so the reply replaces the list.
			page = 1;
			isRefresh = true;
			refreshTask();
		}
	}

	// 完成刷新
	private void finishRefresh() {
		// Closes only the indicator whose flag is set, so a refresh reply does not close a footer
		// load.
		if (abPullToRefreshView != null) {
			if (isRefresh) {
				abPullToRefreshView.onHeaderRefreshFinish();
				isRefresh = false;
			}
			if (isLoadMore) {
				abPullToRefreshView.onFooterLoadFinish();
				isLoadMore = false;
			}
		}
	}

	// 加载线程
	private void refreshTask() {
		// getList only sleeps 500 ms and returns nothing; update then sets curLastId. Example:
		// with 20 posts loaded, load-more sends the 20th post's id.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListListener() {
			@Override
			public void update(List<?> arg0) {
				if (isRefresh) {
					curLastId = "";
					abPullToRefreshView.setLoadMoreEnable(true);
				} else { // 加载更多
					if (supplyNeeds.size() == 0) {
						curLastId = "";
					} else {
						curLastId = supplyNeeds
								.get(supplyNeeds.size() - 1).getId();
					}
				}
				synServerSupNeeds();
			}

			@Override
			public List<?> getList() {
				// 延时后再请求
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		if (!isFastDoubleClick()) {
			// The chosen post is handed over through the static MarketManager.supplyNeed, not
			// through intent extras.
			SupplyNeed supplyNeed = adapter.getItem(position);
			if (supplyNeed != null) {
				Intent intent = new Intent(this, MarketDetailActivity.class);
				MarketManager.supplyNeed = supplyNeed;
				MarketManager.setMarketTopicData(
						MarketManager.getChatMsgRecordList(),
						MarketManager.supplyNeed);
				startActivityForResult(intent, 999);
			}
		}
	}

	public void refreshRedUpdate() {
		// The update check runs on a new thread, and the icon change is posted back to the UI
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean b = MarketManager.isNeedShowRedUpdate();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (b) {
							textView_right_title
									.setBackgroundResource(R.drawable.icon_market_details_update);
						} else {
							textView_right_title
									.setBackgroundResource(R.drawable.icon_market_details);
						}
					}
				});
			}
		}).start();
	}

	/** BroadcastReceiver 相关 **/
	private void addFilterForPush() {
		uiReceiver = new UIBroadcastReceiver();
		filter = new IntentFilter();
		// marketHaveUpdate refreshes the title icon, and refreshMarketMainActivity removes a post
		// by id.
		filter.addAction("marketHaveUpdate");
		filter.addAction("refreshMarketMainActivity");
		registerReceiver(uiReceiver, filter);
	}

	private class UIBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("marketHaveUpdate".equals(action)) {
				refreshRedUpdate();
			} else if ("refreshMarketMainActivity".equals(action)) {
				String sdId = intent.getStringExtra("sdid");
				if (sdId != null) {
					SupplyNeed sn = null;
					// Only the first post with the given sdid is removed; an unknown id leaves the
					// list unchanged.
					for (SupplyNeed supplyNeed : supplyNeeds) {
						if (sdId.equals(supplyNeed.getId())) {
							sn = supplyNeed;
							break;
						}
					}
					if (sn != null) {
						supplyNeeds.remove(sn);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * The request sends longitude before latitude.
	 */
	private void getCityName(String latitude, String longitude) {
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance()
				.getRequestParams("getCoordinateInfo", app.getToken(), app.getAccount(), longitude, latitude),
				CityName.class,
				new BelnoviaCallBack<CityName>() {
					@Override
					public void onSuccess(CityName result) {
						// A region the user already chose on the wheel wins over the GPS result;
						// otherwise the GPS region is shown, cached and used for the first page-1
						// load.
						if (!isSelect) {
							geo = new GeoRegion(result.getLongcode(),
									result.getProvince(), result.getCity(),
									result.getDistrict());
							tv_cityname.setText(geo.getSimple());
							geoRegions.clear();
							geoRegions.add(geo);
							setCache(SupNeedMarketActivity.this, "region", app.getAccount(),
									JSON.toJSONString(geoRegions));
							refreshListView();
						}
					}
				}, this);
	}
}
