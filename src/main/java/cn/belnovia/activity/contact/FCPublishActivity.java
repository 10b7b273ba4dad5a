/*
 * Compose screen for publishing a news post with text, up to six images and a located city name.
 * arrImagePaths feeds the image grid and always ends with the "add" placeholder, while the static
 * Bimp.drr list is kept alongside it without the placeholder. Publishing first uploads the images
 * in MyTask, then sends the text and the returned image data through PublishMessage. A watchdog
 * thread finishes the screen after 25 seconds if nothing has set isSuccess. A one-shot Baidu
 * location fix is turned into a city name by getCity.
 */
package cn.belnovia.activity.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.ChoosePicActivity;
import cn.belnovia.adapter.contact.PublishImageListAdapter;
import cn.belnovia.dialog.ProgressDialog;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.LoginResult;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.service.CityName;
import cn.belnovia.utils.UploadUtil;
import cn.belnovia.widget.moreChoicePhoto.Bimp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class FCPublishActivity extends ChoosePicActivity {

	private EditText pub_et;
	private ProgressDialog dialog;
	private TextView tv_location;
	private LocationClient mLocationClient;
	private MyLocationListener myListener;
	private GridView gridview;
	/**
	 * Grid data whose last entry is the "add" string, so the image count is size() - 1 and a size
	 * of 7 means six images.
	 */
	private ArrayList<String> arrImagePaths;
	private PublishImageListAdapter adapter;
	private static int requestCode_DELETE_BITMAP = 1000;
	private double loc_lon, loc_lat; // 定位坐标
	private ArrayList<String> imagepaths; // 转发数据的imagepaths
	/**
	 * Set when the publish request has answered or the screen is paused; the watchdog finishes the
	 * screen only while it is still false.
	 */
	private boolean isSuccess = false;
	/**
	 * Watchdog thread, started by doRightClick and interrupted by onFail.
	 */
	Thread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fcpublish);
		setViewAndListener(); // 初始化界面和加载监听器
		setLocation(); // 初始化百度定位
		// setData must come before getIntentData and getBundle, which insert into arrImagePaths
		// and Bimp.drr and notify the adapter it creates.
		setData(); // 初始化要用到的数据
		getIntentData();
		getBundle(savedInstanceState);
	}

	/**
	 * 
	 * 
	 * @Description 从Intnet中获取数据
	 */
	private void getIntentData() {
		String imageLocalPath = getIntent().getStringExtra("imageLocalPath");
		if (!TextUtils.isEmpty(imageLocalPath)) {
			// The path goes into Bimp.drr first, then onLoadImageByUrl places it in the grid
			// before the "add" tile.
			Bimp.drr.add(0, imageLocalPath);
			onLoadImageByUrl(imageLocalPath);
		}

		imagepaths = getIntent().getStringArrayListExtra("imagepaths");
		String content = getIntent().getStringExtra("content");
		if (!TextUtils.isEmpty(content)) {
			String prefixedContent = "转发：\r\r" + content;
			pub_et.setText("转发：\r\r" + content);
			pub_et.setSelection(prefixedContent.length());
		}

		// 转发数据的imagepaths
		if (imagepaths != null) {
			// Forwarded images go to the front of both lists, ahead of any image added above, so
			// both lists keep the same order.
			Bimp.drr.addAll(0, imagepaths);
			arrImagePaths.addAll(0, imagepaths);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 
	 * @param savedInstanceState
	 * @Description 恢复保存的arrImagePaths数据
	 */
	private void getBundle(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			ArrayList<String> miss_path = savedInstanceState
					.getStringArrayList("miss_path");
			if (miss_path != null && miss_path.size() > 0) {
				// The saved list still holds its own "add" entry, which is dropped so the current
				// placeholder stays the only one and stays last.
				miss_path.remove("add");
				arrImagePaths.addAll(0, miss_path);
				Bimp.drr.addAll(0, miss_path);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 
	 * 
	 * @Description 创建View和加载监听器
	 */
	private void setViewAndListener() {
		pub_et = (EditText) findViewById(R.id.pub_et); // 正文部分
		tv_location = (TextView) findViewById(R.id.tv_location); // 定位的地点
		gridview = (GridView) findViewById(R.id.gridview); // 添加的图片为网格布局方式
		gridview.setOnItemClickListener(gvclick); // 添加点击事件
	}

	/**
	 * 
	 * 
	 * @Description 初始化百度定位
	 */
	private void setLocation() {
		myListener = new MyLocationListener();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(0);
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		mLocationClient.start();
		// requestLocation is issued only once start() has taken effect; otherwise the failure is
		// just logged.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		} else {
			Log.d("LocSDK3", "locClient is null or not started");
		}
	}

	/**
	 * 
	 * 
	 * @Description 数据的初始化
	 */
	private void setData() {
		textView_title.setText(R.string.title_publish_news);
		textView_right_title.setText(getString(R.string.top_publish));
		arrImagePaths = new ArrayList<String>();
		arrImagePaths.add("add");
		adapter = new PublishImageListAdapter(this, arrImagePaths);
		gridview.setAdapter(adapter);
		// Bimp.drr is static, so it is replaced here to drop any paths kept from earlier use.
		Bimp.drr = new ArrayList<String>();
	}

	AdapterView.OnItemClickListener gvclick = new AdapterView.OnItemClickListener() { // 添加图片的gridview

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if (arrImagePaths.get(position).equals("add")) { // 添加
				// Seven entries means six images plus the placeholder, which is the maximum.
				if (arrImagePaths.size() >= 7) {
					App.showToast("最多只能发布六张照片");
				} else {
					doSelectImage();
				}
			} else { // 移除
				Intent intent = new Intent(FCPublishActivity.this,
						DeletebitmapActivity.class);
				intent.putExtra("imagepath", arrImagePaths.get(position));
				intent.putExtra("position", position);
				// DeletebitmapActivity sends this position back, and onActivityResult handles it.
				startActivityForResult(intent, requestCode_DELETE_BITMAP);
			}
		}
	};

	/**
	 * 
	 * 
	 * @Description 将加载的图片路径加入网格
	 */
	@Override
	protected void onLoadImageByUrl(String url) {
		super.onLoadImageByUrl(url);
		// Returns without adding when the url is empty or when Bimp.drr already holds seven or
		// more paths.
		if (TextUtils.isEmpty(url) || Bimp.drr.size() >= 7) {
			return;
		}

		// Inserting at size() - 1 keeps the "add" tile last: with ["a", "add"], a new url lands at
		// index 1, giving ["a", url, "add"].
		arrImagePaths.add(arrImagePaths.size() - 1, url);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 
	 * @Description 创建“发布”监听器
	 */
	@Override
	public void doRightClick() {
		if (isFastDoubleClick()) {
			return;
		}

		if (!App.checkNetwork()) {
			App.showToast("网络连接错误，请检查网络。");
			return;
		}

		dialog = new ProgressDialog(this, "发布中，请稍等", false);
		dialog.show();
		// The publish action stays disabled until a failure or empty input re-enables it, which
		// blocks repeat sends.
		textView_right_title.setEnabled(false);
		// A size of 1 means only the placeholder is present, so a post needs either text or at
		// least one image.
		if (TextUtils.isEmpty(pub_et.getText().toString().trim())
				&& arrImagePaths.size() <= 1) {
			App.showToast(R.string.notice_input_content);
			textView_right_title.setEnabled(true);
			dialog.dismiss();
		} else {
			isSuccess = false;
			// With images, the upload runs first and PublishMessage is called from onPostExecute;
			// otherwise the text is sent with an empty image string.
			if (arrImagePaths.size() > 1) {
				MyTask task = new MyTask();
				task.execute();
			} else {
				PublishMessage("", null);
			}
			// After 25 seconds with no answer and the screen still open, message 1016 makes
			// mHandler close the screen with RESULT_OK.
			thread = new Thread() {
				@Override
				public void run() {
					try {
						sleep(25000);
						if (!isFinishing()) {
							if (!isSuccess) {
								Message msg = new Message();
								msg.what = 1016;
								mHandler.sendMessage(msg);
							}
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * 
	 * 
	 * @Description 异步任务,图片上传
	 */

	private class MyTask extends
			AsyncTask<String, android.R.integer, String> {
		private ArrayList<String> impaths;

		// onPreExecute方法用于在执行后台任务前做一些UI操作
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// doInBackground方法内部执行后台任务,不可在此方法内修改UI
		@Override
		protected String doInBackground(String... params) {
			impaths = new ArrayList<String>();
			impaths.addAll(arrImagePaths);
			// The copy matches arrImagePaths, so removing its last index drops the "add"
			// placeholder and leaves only real paths.
			impaths.remove(arrImagePaths.size() - 1);
			String jsonStr = UploadUtil.sendImages(impaths,
					Constant.SystemContext.sUrl_upload_image, 80);
			return jsonStr;
		}

		// onPostExecute方法用于在执行完后台任务后更新UI,显示结果
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			List<UpImageUrlObj> list_url;
			if (!TextUtils.isEmpty(result)) {
				// A single uploaded image can come back as one bare object; wrapping it in
				// brackets lets parseArray read both forms.
				if (!result.startsWith("[")) {
					result = "[" + result + "]";
				}
				list_url = JSON.parseArray(result, UpImageUrlObj.class);
				String str = JSON.toJSONString(list_url,
						SerializerFeature.WriteDateUseDateFormat);
				// The parsed list is serialized back to JSON and sent as the image field; with an
				// empty result, PublishMessage is not called.
				PublishMessage(str, impaths);
			}
		}
	}

	/**
	 * Handles the watchdog's 1016 on the main thread, where the dialog is dismissed and the screen
	 * finished.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1016:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Intent intent = new Intent();
				if (arrImagePaths != null) {
					// The list sent back still ends with the "add" placeholder.
					intent.putStringArrayListExtra("newsImages", arrImagePaths);
				}
				intent.putExtra("news", pub_et.getText().toString());
				setResult(Activity.RESULT_OK, intent);
				finish();

				break;

			default:
				break;
			}
		};
	};

	/**
	 * 
	 * 
	 * @param sImage
	 *            上传的图片链接
	 * @Description 发布信息
	 */
	private void PublishMessage(final String sImage,
			final ArrayList<String> impaths) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("sendNews",
						app.getToken(), app.getAccount(), pub_et.getText().toString(), sImage),
				LoginResult.class, new BelnoviaCallBack<LoginResult>() {

					@Override
					public void onSuccess(LoginResult result) {
						isSuccess = true;
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Intent intent = new Intent();
						intent.putExtra("newsId", result.getNewsId());
						intent.putExtra("time", result.getTime());
						intent.putExtra("news", pub_et.getText().toString());
						// impaths is non-null only on the upload path, so images are returned only
						// when there were some; the list returned is arrImagePaths, placeholder
						// included.
						if (impaths != null) {
							intent.putStringArrayListExtra("newsImages",
									arrImagePaths);
						}
						App.showToast("发布成功");
						setResult(Activity.RESULT_OK, intent);
						finish();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						// Marks the attempt as answered and interrupts the watchdog's sleep, so
						// the screen stays open for another try with the button re-enabled.
						isSuccess = true;
						if (thread != null) {
							thread.interrupt();
						}
						textView_right_title.setEnabled(true);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}, this);
	}

	@Override
	public boolean before(RequestParams params) {
		return true;
	}

	/**
	 * 
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @Description 从图片预览页面删除了图片后返回的值进行处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == requestCode_DELETE_BITMAP) { // 从图片预览页面删除了图片
			// The same index is removed from arrImagePaths and Bimp.drr; images sit before the
			// placeholder, so the position from the grid is valid in both.
			int position = data.getIntExtra("position", 0);
			arrImagePaths.remove(position);
			Bimp.drr.remove(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused the watchdog does nothing; onResume clears the flag again, so a watchdog
		// that wakes after the user returns can still fire.
		isSuccess = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isSuccess = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocationClient.stop(); // 停止定位
		System.gc();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * 
	 * 
	 * @Description 获取坐标转化成的城市名
	 */
	private void getCity() {
		// Sends longitude then latitude as strings and shows the returned city; a missing city or
		// a failed call shows a retry toast.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"getCoordinateInfo", app.getToken(),
						app.getAccount(), loc_lon + "", loc_lat + ""),
				CityName.class, new BelnoviaCallBack<CityName>() {

					@Override
					public void onSuccess(CityName result) {
						if (result.getCity() != null) {
							tv_location.setText(result.getCity());
						} else {
							App.showToast("请求定位失败，请重试");
						}
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						App.showToast("请求定位失败，请重试");
					}
				}, FCPublishActivity.this);
	}

	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// The first non-null fix stores its coordinates, asks for the city name and stops
				// the client, so location is taken once per screen.
				loc_lat = location.getLatitude();
				loc_lon = location.getLongitude();
				getCity();
				mLocationClient.stop();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved list includes the "add" placeholder, which getBundle removes on restore.
		outState.putStringArrayList("miss_path", arrImagePaths);
	}
}
