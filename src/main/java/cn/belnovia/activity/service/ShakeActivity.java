package cn.belnovia.activity.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.ArrayList;
import java.util.List;

/**
 * 摇一摇：摇动手机，找同一时间在摇的人
 */
public class ShakeActivity extends BaseActivity implements SensorEventListener {

	/** 加速度超过此值算一次摇动 */
	private static final int SHAKE_THRESHOLD = 15;
	/** 两次摇动至少间隔（毫秒） */
	private static final int SHAKE_INTERVAL = 2000;

	private SensorManager sensorManager;
	private Vibrator vibrator;
	private LocationClient mLocClient;
	private String longitude = "", latitude = "";
	private long lastShakeTime;
	private boolean searching;
	private TextView tv_hint;
	private ListView lv_result;
	private List<OrgList> userList = new ArrayList<OrgList>();
	private AroundPeopleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		textView_title.setText("摇一摇");
		tv_hint = (TextView) findViewById(R.id.tv_shake_hint);
		lv_result = (ListView) findViewById(R.id.lv_shake_result);
		adapter = new AroundPeopleAdapter(this, userList);
		lv_result.setAdapter(adapter);
		lv_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrgList org = userList.get(position);
				startActivity(new Intent(ShakeActivity.this, UserInfoActivity.class).putExtra("id", org.getId()).putExtra("name",
						org.getName()));
			}
		});
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		mLocClient = new LocationClient(getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					longitude = location.getLongitude() + "";
					latitude = location.getLatitude() + "";
				}
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		mLocClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = Math.abs(event.values[0]);
		float y = Math.abs(event.values[1]);
		float z = Math.abs(event.values[2]);
		long now = System.currentTimeMillis();
		if ((x > SHAKE_THRESHOLD || y > SHAKE_THRESHOLD || z > SHAKE_THRESHOLD) && now - lastShakeTime > SHAKE_INTERVAL
				&& !searching) {
			lastShakeTime = now;
			vibrator.vibrate(300);
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * 把摇动时的位置发给服务器，列出同时在摇的人
	 */
	private void shake() {
		searching = true;
		tv_hint.setText("正在搜寻同一时刻摇晃手机的人");
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("shake", app.getToken(), app.getAccount(), longitude, latitude),
				FoundServiceObj.class, new BelnoviaCallBack<FoundServiceObj>() {
					@Override
					public void onSuccess(FoundServiceObj result) {
						searching = false;
						userList.clear();
						if (result.getUserList() != null && result.getUserList().size() > 0) {
							userList.addAll(result.getUserList());
							tv_hint.setText("摇一摇，找到同一时刻摇晃手机的人");
						} else {
							tv_hint.setText("没有找到同一时刻摇晃手机的人，再摇一次试试");
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						searching = false;
						tv_hint.setText("摇一摇，找到同一时刻摇晃手机的人");
					}
				}, this);
	}

	@Override
	protected void onDestroy() {
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onDestroy();
	}
}
