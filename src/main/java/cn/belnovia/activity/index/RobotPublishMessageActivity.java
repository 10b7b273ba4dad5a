/*
 * Lets the user write a message and publish it tagged with their current location. On creation it
 * starts a location fix. The fix callback stores the coordinates, stops location and asks the
 * server for the place info, which fills the receive label and sets the loading flag. The right
 * title-bar action checks that both steps are done and that the content is long enough before
 * sending "sendMsg". On success it registers App callbacks and starts SaveRequireAndUserService,
 * whose success callback returns RESULT_OK and closes the screen.
 */
package cn.belnovia.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.R;
import cn.belnovia.activity.BaseActivity;
import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.service.CityName;
import cn.belnovia.service.SaveRequireAndUserService;

import com.baidu.location.BDLocation;

/**
 * 发布信息
 */
public class RobotPublishMessageActivity extends BaseActivity{

	private EditText editText_content;
	private TextView textView_receive;
	private String longitude;
	private String latitude;
	private CityName cityName;
	/**
	 * Set only when the place lookup succeeds; doRightClick requires it, so cityName is non-null
	 * by the time taskPublish reads its long code.
	 */
	private boolean isloadingServerFinish;// 是否加载定位信息完成
	/**
	 * Set before each send request and cleared only when that request fails, so it stays set after
	 * a successful send.
	 */
	private boolean isFabu = false;// 是否正在发布
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fbxx);
		findViewsById();
		initData();
		
		App.getInstance().startBaiduGps();
		// App holds this callback, so the location result arrives through baiduCallBackInterface
		// below.
		App.getInstance().setBaiduCallBackInterface(baiduCallBackInterface);

	}
	/**
	 * 获取定位回调
	 */
	public App.BaiduCallBackInterface baiduCallBackInterface = new App.BaiduCallBackInterface() {
		@Override
		public void baiduCallBack(BDLocation bdLocation) {
			// A non-empty longitude is one of the two conditions doRightClick checks before
			// publishing.
			longitude = bdLocation.getLongitude()+"";
			latitude = bdLocation.getLatitude()+"";
			taskGetLocation(String.valueOf(bdLocation.getLongitude()), String.valueOf(bdLocation.getLatitude()));
			// Location is stopped after the first fix so later updates don't start more place
			// lookups.
			App.stopBaiduGps();
		}
	};
	/**
	 * 通过定位得到的经纬度获取所在地
	 */
	private void taskGetLocation(String longitude, String latitude) {
		// Sends getCoordinateInfo with token, account and coordinates. Only onSuccess is
		// overridden, so after a failed lookup isloadingServerFinish stays false and doRightClick
		// keeps showing the loading toast.
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager
               .getInstance().getRequestParams("getCoordinateInfo",
                       app.getToken(), app.getAccount(),
                       longitude, latitude),CityName.class,
               new BelnoviaCallBack<CityName>() {

                   @Override
                   public void onSuccess(CityName result) {
                	   cityName = result;
                	   textView_receive.setText(cityName.getCity());
                	   isloadingServerFinish = true;
                   }

               }, this);
	}
	
	
	private void initData() {
		textView_title.setText(getString(R.string.fbxx));
		textView_right_title.setText(R.string.top_publish);
	}

	private void findViewsById() {
		editText_content = (EditText) findViewById(R.id.editText_content);
		textView_receive = (TextView) findViewById(R.id.textView_receive);
	}
	/**
	 * 点击发表：定位完成且内容超过三个字符时发布信息
	 */
	@Override
	public void doRightClick() {
		super.doRightClick();
		// Both must hold: the fix produced coordinates and the place lookup returned; otherwise
		// the loading toast is shown.
		if(!TextUtils.isEmpty(longitude) && isloadingServerFinish){
			// length() counts characters, so "abc" (3) gets the too-short toast while "abcd" (4)
			// is sent.
			if(editText_content.length() > 3){
				taskPublish();
			}else{
				App.showToast(R.string.qsrzssgzf);
			}
		}else{
			App.showToast(R.string.zzjzbddt);
		}
	}

	
	/**
	 * 发布信息
	 */
	private void taskPublish(){
		
		//防止连续点击发布造成网络请求的错误
		if (!isFabu) {
			isFabu = true;	
			// sendMsg parameters in order: token, account, message text, the looked-up place's
			// long code, longitude, latitude.
			BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, BelnoviaManager
	              .getInstance().getRequestParams("sendMsg",
	                      App.getInstance().getToken(), App.getInstance().getAccount(),
	                      editText_content.getText().toString(), cityName.getLongcode(), String.valueOf(longitude), String.valueOf(latitude)),CommonResponse.class,
	              new BelnoviaCallBack<CommonResponse>() {
					
					@Override
					public void onSuccess(CommonResponse t) {
						// The server's reason is kept for the success toast, which is shown only
						// after the service reports back.
						tips = t.getReason();
						TaskGetRequireData();
					}
					
					@Override
					public void onFail(int errorCode, String errorMsg) {
						super.onFail(errorCode, errorMsg);
						// Clearing the flag here lets the user retry after a failed send.
						isFabu = false;
					}
	            	  
	              }, this);
		}
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	private void TaskGetRequireData() {
		// Both callbacks are registered before the service starts so its outcome reaches this
		// screen; each one clears its own registration after running.
		App.getInstance().setiCallBackFail(iCallBackFail);
		App.getInstance().setiCallBackSuccess(iCallBackSuccess);
		Intent intent = new Intent(this,
				SaveRequireAndUserService.class);
		startService(intent);
		// The progress stays visible until the success callback dismisses it.
		displayTitleBarProgress();
	}
	private String tips;
	// 失败的回调
		App.CallBackFail iCallBackFail = new App.CallBackFail() {
			@Override
			public void CallBackFail(String result) {
				// On failure the screen closes and shows the service's result text.
				finish();
				App.getInstance().showToast(result);
				App.getInstance().setiCallBackFail(null);
			}
		};

		// 成功的回调
		App.CallBackSuccess iCallBackSuccess = new App.CallBackSuccess() {

			@Override
			public void CallBackSuccess() {
				dismissTitleBarProgress();
				App.getInstance().showToast("发布信息成功,\n"+tips);
				// RESULT_OK tells the calling screen that the message was published.
				setResult(RESULT_OK);
				finish();
				App.getInstance().setiCallBackSuccess(null);
			}
		};
}
