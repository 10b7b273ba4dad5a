package cn.belnovia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.R;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

/**
 * 企业位置：经纬度与地址，可在地图中打开
 * <p>
 * Extras: orgName, mapCoordinate ("经度,纬度"), from (the calling screen).
 * </p>
 */
public class BMapJingWeiDu extends BaseActivity implements OnGetGeoCoderResultListener {

	private TextView tv_name;
	private TextView tv_coordinate;
	private TextView tv_address;
	private double lat, lon;
	private boolean hasLocation;
	private GeoCoder mSearch;
	private String orgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bmap_jingweidu);
		tv_name = (TextView) findViewById(R.id.tv_map_name);
		tv_coordinate = (TextView) findViewById(R.id.tv_map_coordinate);
		tv_address = (TextView) findViewById(R.id.tv_map_address);
		findViewById(R.id.btn_open_map).setOnClickListener(this);

		orgName = getIntent().getStringExtra("orgName");
		textView_title.setText("位置");
		tv_name.setText(orgName);
		String mapCoordinate = getIntent().getStringExtra("mapCoordinate");
		try {
			String[] lonLat = mapCoordinate.split(",");
			lon = Double.parseDouble(lonLat[0].trim());
			lat = Double.parseDouble(lonLat[1].trim());
			hasLocation = true;
		} catch (Exception e) {
			hasLocation = false;
		}
		if (!hasLocation) {
			tv_coordinate.setText("暂无位置信息");
			return;
		}
		tv_coordinate.setText("经度：" + lon + "  纬度：" + lat);
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(lat, lon)));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btn_open_map) {
			if (!hasLocation) {
				App.showToast("暂无位置信息");
				return;
			}
			String label = TextUtils.isEmpty(orgName) ? "" : "(" + Uri.encode(orgName) + ")";
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon + label));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			} else {
				App.showToast("没有可用的地图应用");
			}
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && !TextUtils.isEmpty(result.getAddress())) {
			tv_address.setText(result.getAddress());
		}
	}
}
