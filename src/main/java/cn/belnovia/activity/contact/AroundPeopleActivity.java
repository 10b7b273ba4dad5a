/*
 * Lists nearby people. The cached list for the current account is shown first, then a Baidu
 * LocationClient is started. Each non-null location fix sends a searchNearby request with
 * longitude, latitude and the current search_type. A successful reply refills the shared list,
 * saves it to the cache and refreshes the adapter. The title-bar menu changes search_type and
 * reruns initData to search again. Tapping an entry opens UserInfoActivity with that entry's id
 * and name.
 */
package cn.belnovia.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.activity.index.UserInfoActivity;
import cn.belnovia.adapter.contact.AroundPeopleAdapter;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.service.FoundServiceObj;
import cn.belnovia.model.service.OrgList;
import cn.belnovia.utils.DialogSelector;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 * 
 */
public class AroundPeopleActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lvPeople;
	private AroundPeopleAdapter adapter;
	private AsyncHttpClient client;
	/**
	 * bindView replaces this with the cached list before the adapter is built. The search callback
	 * then clears and refills it in place before notifying the adapter.
	 */
	private List<OrgList> userList = new ArrayList<OrgList>();
	/**
	 * Starts at index 2 of Constant.Main.types. showMenu replaces it with the entry at the chosen
	 * menu position.
	 */
	private String search_type = Constant.Main.types[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_around_people);
		findView();
		bindView();
		initData();
	}

	private void findView() {
		lvPeople = (ListView) findViewById(R.id.lv_around_people);

	}

	private void bindView() {

		// Cached people are shown at once, keyed by "nearby_people" and the current account,
		// before any location fix arrives.
		userList = getCache(AroundPeopleActivity.this, "nearby_people",
				App.getInstance().getAccount(), OrgList.class);
		adapter = new AroundPeopleAdapter(this, userList);
		lvPeople.setAdapter(adapter);
		lvPeople.setOnItemClickListener(this);
		textView_title.setText(R.string.title_people_nearby);

		textView_right_title.setBackgroundResource(R.drawable.ico_detailed);
	}

	private void initData() {
		client = new AsyncHttpClient();

		/**
		 * 百度地图定位 在 map中获取当前位置的经纬度
		 */
		mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		// 返回国测局经纬度坐标系 coor=gcj02
		// 返回百度墨卡托坐标系 coor=bd09
		// 返回百度经纬度坐标系 coor=bd09ll
		option.setCoorType("bd09ll");
		option.setPriority(2);
		option.disableCache(true);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(listenner);
		mLocClient.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		OrgList org = adapter
				.getItem(position);
		// Entries whose getItem returns null are ignored.
		if (org != null) {
			Intent intent = new Intent();
			intent.setClass(AroundPeopleActivity.this,
					UserInfoActivity.class);
			intent.putExtra("id", org.getId());
			intent.putExtra("name", org.getName());
			startActivity(intent);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void doLeftClick() {
		this.finish();
	}

	@Override
	public void doRightClick() {
		showMenu();
	}

	private void showMenu() {
		String[] sMenu = getResources()
				.getStringArray(R.array.menu_people_nearby);
		DialogSelector.showSelectDlg(this, null, sMenu,
				new DialogSelector.OnItemSelectListener() {

					@Override
					public void onItemSelected(int position) {
						// The menu position indexes Constant.Main.types directly, so the
						// menu_people_nearby array must list its entries in the same order.
						search_type = Constant.Main.types[position];
						initData();
					}
				});
	}

	/**
	 * 搜索附近的人
	 * 
	 * @param longtitude 经度
	 * @param latitude 纬度
	 */
	private void getAroundOrg(final String longtitude, final String latitude) {
		// Sends searchNearby with the token, account, longitude, latitude and current search_type,
		// followed by "1".
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("searchNearby", app.getToken(),
						app.getAccount(), longtitude, latitude, search_type, "1"), FoundServiceObj.class,
				new BelnoviaCallBack<FoundServiceObj>() {
					@Override
					public void onSuccess(FoundServiceObj result) {
						// The old list is cleared first, so an empty reply leaves the view empty
						// and shows a toast. The stored cache keeps the previous results, because
						// it is written only when people were found.
						userList.clear();
						if (result.getUserList() != null
								&& result.getUserList().size() > 0) {
							userList.addAll(result.getUserList());
							setCache(AroundPeopleActivity.this,
									"nearby_people", App.getInstance()
											.getAccount(),
									JSON.toJSONString(userList));
						} else {
							App.showToast(R.string.no_data);
						}

						adapter.notifyDataSetChanged();
					}

				}, this);
	}

	private LocationClient mLocClient;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the client only if one was created and is still running.
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
	}

	private MyLocationListenner listenner = new MyLocationListenner();

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every non-null fix starts a new search, with coordinates turned into strings by
			// concatenation: 116.4 becomes "116.4".
			if (location != null) {
				getAroundOrg(location.getLongitude() + "",
						location.getLatitude() + "");
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
