package cn.belnovia.activity.service;

import android.os.Bundle;
import android.widget.ExpandableListView;

import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.adapter.service.IntegratedServicesAdapter;
import cn.belnovia.model.CategoryDataBuilder;
import cn.belnovia.model.service.Category;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 一站式服务：本地生活服务和公共服务的分类，点分类查附近的企业
 */
public class IntegratedServicesActivity extends BaseActivity {

	private ExpandableListView listView;
	private IntegratedServicesAdapter adapter;
	private LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integrated_services);
		textView_title.setText("一站式服务");
		listView = (ExpandableListView) findViewById(R.id.elv_services);
		Category[] categorys = CategoryDataBuilder.build(this);
		adapter = new IntegratedServicesAdapter(this, categorys, 0, 0);
		listView.setAdapter(adapter);
		// 分类全部展开，点组标题不收起
		for (int i = 0; i < categorys.length; i++) {
			listView.expandGroup(i);
		}
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
				return true;
			}
		});

		mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					adapter.setLoction(location.getLongitude(), location.getLatitude());
					mLocClient.stop();
				}
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
