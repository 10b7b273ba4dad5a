/*
 * Runs a keyword search passed in the "search" intent extra and lists the matches, each opening
 * OrgInfoActivity with its id and name. onCreate must call initViews before loadData, because
 * loadData wires adapters and listeners onto those views. searchKeyword sends the keyword with the
 * last GPS coordinates, and on success shows a location line built from city data in preferences.
 * The refresh image calls requestCityInfo, which stores province, city, street and related fields
 * into preferences, then repeats the original search. Typed searches go through onSearch, which
 * rejects blank text or text changed by replaceSymbol.
 */
package cn.belnovia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belnovia.ApiConstants;
import cn.belnovia.App;
import cn.belnovia.R;
import cn.belnovia.activity.service.OrgInfoActivity;
import cn.belnovia.adapter.search.SearchResultAdapter;
import cn.belnovia.manager.http.BaseResponse;
import cn.belnovia.manager.http.MethodInvocation;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.SearchInfo;
import cn.belnovia.model.result.RE_SearchInfo;
import cn.belnovia.model.service.CityName;
import cn.belnovia.service.UpLoadGPS;
import cn.belnovia.utils.PreferenceUtils;
import cn.belnovia.view.DynamicDataSearchBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * [显示搜索结果的页面]
 */
public class VoiceSearchResultActivity extends BaseActivity implements
		OnItemClickListener, DynamicDataSearchBar.OnSearchListener {

	protected DynamicDataSearchBar searchBar;
	protected SearchResultAdapter resultAdapter;
	private ListView resultListView;
	private String longitude;
	private String latitude;
	private String keyword;
	protected List<SearchInfo> searchResults;
	private TextView locationText;
	private ImageView refreshImage;
	private RelativeLayout searchLayout;

	@Override
	protected void onCreate(Bundle dealSavedInstanceState) {
		super.onCreate(dealSavedInstanceState);
		setContentView(R.layout.activity_vsr);
		initViews();
		loadData();
	}

	/**
	 * [加载数据]
	 */
	private void loadData() {

		// getLocationText reads its province, city and street from this preferences store.
		preferences = PreferenceUtils.getInstance(App.getInstance(), "belnovia", Context.MODE_APPEND);
		// Coordinates stay null when no GPS fix exists; searchKeyword then sends empty strings.
		if (UpLoadGPS.getCurrentGPS() != null) {
			latitude = UpLoadGPS.getCurrentGPS().getLat();
			longitude = UpLoadGPS.getCurrentGPS().getLon();
		}

		keyword = this.getIntent().getStringExtra("search");
		// The adapter is built over this list, and onItemClick reads rows from it by position.
		searchResults = new ArrayList<SearchInfo>();
		resultAdapter = new SearchResultAdapter(this,
				R.layout.item_server_result, searchResults);

		resultListView.setAdapter(resultAdapter);
		resultListView.setOnItemClickListener(this);

		refreshImage.setOnClickListener(this);
		searchBar.setQueryText(keyword);
		searchBar.clearSearchFocus();
		searchBar.setOnSearchListener(this);
		disInputMethod();
		// The first search uses the intent keyword; the search bar shows the same text.
		searchKeyword(keyword);

	}

	/**
	 * [初始化控件]
	 */
	private void initViews() {
		relativeLayout_top_title.setVisibility(View.GONE);
		locationText = (TextView) findViewById(R.id.mSResult_location);
		refreshImage = (ImageView) findViewById(R.id.mSearch_result_refresh_image);
		searchBar = (DynamicDataSearchBar) findViewById(R.id.vsr_searchBar);
		resultListView = (ListView) findViewById(R.id.vsr_service_lv);
		searchLayout = (RelativeLayout) findViewById(R.id.mLayout_search);
	}

	/**
	 * [点击搜索结果的ITEM]
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(this, OrgInfoActivity.class);
		intent.putExtra("orgId", searchResults.get(position).getId());
		intent.putExtra("name", searchResults.get(position).getName());
		startActivity(intent);
	}

	/**
	 * 获取位置信息
	 * 
	 * @return 省、市、街道都有时返回拼接的位置，否则返回空串
	 */
	private String getLocationText() {
		// All three parts must be non-empty, otherwise the location line stays hidden; e.g.
		// province "A", city "B", street "C" gives "A B C".
		String strCity =  preferences.getString("city");
		String strPro =  preferences.getString("province");
		String strStreet =  preferences.getString("street");
		if (TextUtils.isEmpty(strCity) || TextUtils.isEmpty(strPro)
				|| TextUtils.isEmpty(strStreet))
			return "";
		else
			return strPro + " " + strCity + " " + strStreet;
	}

	/**
	 * [搜索返回数据显示]
	 * 
	 * @param keyword
	 *            搜索关键词
	 */
	protected void searchKeyword(String keyword) {
		// The progress indicator is dismissed in both onSuccess and onFail.
		displayTitleBarProgress();
		final Map<String, String> params = BelnoviaManager
				.getInstance()
				.getRequestParams(
						"searchById",
						app.getToken(),
						app.getAccount(),
						"2",
						keyword,
						longitude == null ? "" : longitude.toString(),
						latitude == null ? "" : latitude.toString());

		BelnoviaCallBack callback = new BelnoviaCallBack() {

			public void handleSearchResult(RE_SearchInfo resp) {
				dismissTitleBarProgress();
				// The location row is shown only when saved location data exists and is never
				// hidden again here.
				if (!TextUtils.isEmpty(getLocationText())) {
					searchLayout.setVisibility(View.VISIBLE);
					locationText.setText(getResources().getString(R.string.current_location)+ getLocationText());
				}
				// A null or empty user list leaves the current rows in place and only shows a
				// toast.
				if (resp.getUserList() == null
						|| resp.getUserList().size() == 0) {
						App.showToast("没有符合的结果");
				} else {
					resultAdapter.updateData( resp.getUserList());
				}
			}

			@Override
			public void onSuccess(BaseResponse response) {
				handleSearchResult((RE_SearchInfo) response);
			}

			@Override
			public void onFail(int code, String errorString) {
				super.onFail(code, errorString);
				dismissTitleBarProgress();
				App.showToast("搜索失败");
			}
		};

		BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.SERVICE,
				params, RE_SearchInfo.class, callback, this);
	}

	//按照规则检查输入内容，通过后发出搜索请求
	@Override
	public void onSearch(String contents) {
		disInputMethod();
		if(App.checkNetwork()){
			// Whitespace-only input is rejected before the symbol check.
			if (TextUtils.isEmpty(contents.trim())){
				App.showToast("内容不能为空格");
				return;
			}else {
				String strDeal = replaceSymbol(contents.trim());
				// Input is accepted only if replaceSymbol returns it unchanged; any change means
				// it held a character that function replaces.
				if (contents.trim().equals(strDeal)) {
					// The keyword field is not updated here, so a later refresh repeats the intent
					// keyword rather than this one.
					searchKeyword(contents.trim());
				}else{
					App.showToast("内容不能有符号或空格");
				}
			}
		}else{
			App.showToast("网络连接错误，请检查网络。");
		}
	}

	@Override
	public void onTextChanged(String contents) {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Both requests are sent back to back, so the location shown after this search depends on
		// what preferences hold when its response arrives.
		if(view.getId()==R.id.mSearch_result_refresh_image){ //刷新
			requestCityInfo();
			// With no intent keyword, refresh only updates the stored city data.
			if(!TextUtils.isEmpty(keyword))
				searchKeyword(keyword);
		}
	}

	/**
	 * 请求城市信息 刷新界面时调用
	 */
	private void requestCityInfo() { // 请求城市或地区信息
		final Map<String, String> params = BelnoviaManager.getInstance()
				.getRequestParams("getCoordinateInfo",
						app.getToken(),
						app.getAccount(), this.longitude,
						this.latitude);
		BelnoviaCallBack callback = new BelnoviaCallBack() {

			public void handleCityName(CityName resp) {
				// 保存城市
				 preferences.putString("city", resp.getCity());
				 preferences.putString("district", resp.getDistrict());
				 preferences.putString("longcode", resp.getLongcode());
				 preferences.putString("province", resp.getProvince());
				 preferences.putString("street", resp.getStreet());
				 preferences.putString("streetNumber",resp.getStreetNumber());
			}
			@Override
			public void onSuccess(BaseResponse response) {
				handleCityName((CityName) response);
			}
			@Override
			public void onFail(int code, String errorString) {
				super.onFail(code, errorString);
			}
		};
		MethodInvocation inv = new MethodInvocation() {
			@Override
			public boolean before(Map<String, String> params) {
				VoiceSearchResultActivity.this.before(params);
				// Runs the activity's own before step, then hides the progress indicator, and
				// returning true lets the request continue.
				dismissTitleBarProgress();
				return true;
			}
			@Override
			public void after(String encryptedData) {
			}
		};
		BelnoviaManager.getInstance().handleMethod(ApiConstants.ApiUrls.SERVICE,
				params, CityName.class, callback, inv);
	}

	@Override
	public void onEditorAction(int arg0, KeyEvent arg1, String arg2) {
	}

}
