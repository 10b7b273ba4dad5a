package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.db.MarketSupplyNeedDao;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.manager.market.MarketManager;
import cn.belnovia.model.PublishResult;
import cn.belnovia.model.UpImageUrlObj;
import cn.belnovia.model.market.SupplyNeed;
import cn.belnovia.utils.UploadUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * 
* @ClassName: AsyncService
* @Description: 后台发布供求
 */
public class AsyncService extends Service {
	/**
	 * These fields hold the values of the most recent start intent. Each publish copies asyncFlag
	 * and from when its request is sent, and its callbacks use those copies.
	 */
	private String from, token, account, type, area, suarea, contectnumber, content, phonestatus, asyncFlag, longitude,
			latitude;
	private ArrayList<String> arrImagePaths;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			startPost(intent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void startPost(Intent intent) {
		from = intent.getStringExtra("from");
		token = intent.getStringExtra("token");
		account = intent.getStringExtra("account");
		type = intent.getStringExtra("type");
		area = intent.getStringExtra("area");
		suarea = intent.getStringExtra("suarea");
		contectnumber = intent.getStringExtra("contectnumber");
		content = intent.getStringExtra("content");
		phonestatus = intent.getStringExtra("phonestatus");
		asyncFlag = intent.getStringExtra("asyncFlag");
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		arrImagePaths = intent.getStringArrayListExtra("arrImagePaths");
		// The upload task always drops the last path. So image upload only runs with two or more
		// entries, and a single entry publishes with an empty image string.
		if (arrImagePaths.size() > 1) {
			AsyncService.MyTask mytask = new MyTask();
			mytask.execute();
		} else {
			// An empty image string and no paths mean the post is published without pictures.
			releaseSupplyDemand("", null);
		}
	}

	/**
	 * 异步发布供求
	 */
	private void releaseSupplyDemand(String sImage, final ArrayList<String> impaths) {
		final String flag = asyncFlag;
		final String src = from;
		// The order of arguments after the method and module names is the order the request
		// parameters are built in, so keep it when adding fields.
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams("releaseSupplyDemand", "supplyDemand", token, account,
						type, area, suarea, contectnumber, sImage, content, phonestatus, asyncFlag, longitude, latitude),
				PublishResult.class, new BelnoviaCallBack<PublishResult>() {
					@Override
					public void onSuccess(PublishResult result, String json) {
						App.showToast("发布成功");
						// The pending item is still keyed by asyncFlag here. It must be read
						// before the map entry is removed below, then re-keyed under the server
						// id. When it is gone already there is nothing to re-key.
						SupplyNeed sn = MarketManager.getSupplyListMap().get(flag);
						MarketSupplyNeedDao.getInstance(AsyncService.this).delete("topic_id", flag);
						MarketManager.getSupplyListMap().remove(flag);
						if (sn != null) {
							sn.setId(result.getSdid());
							sn.setIsSendSuccess("0");
							MarketSupplyNeedDao.getInstance(AsyncService.this).save(sn);
							MarketManager.getSupplyListMap().put(result.getSdid(), sn);
						}

						// Any other value of from leaves this intent without an action.
						Intent intent = new Intent();
						intent.putExtra("asyncFlag", flag);
						intent.putExtra("json", json);
						if ("SupNeedMarketActivity".equals(src)) {
							intent.setAction("action_publish_market");
						} else if ("MarketMyActivity".equals(src)) {
							// MarketMyActivity gets the same action on success and failure. Only
							// the json extra, present here, tells them apart.
							intent.setAction("refreshMarketActivity");
						}
						sendBroadcast(intent);
						stopSelf();
					}

					@Override
					public void onFail(int type, String errorMsg) {
						super.onFail(type, errorMsg);
						// On failure the local pending record is discarded from both the database
						// and the in-memory map, not kept for retry.
						MarketSupplyNeedDao.getInstance(AsyncService.this).delete("topic_id", flag);
						MarketManager.getSupplyListMap().remove(flag);
						Intent intent = new Intent();
						intent.putExtra("asyncFlag", flag);
						if ("SupNeedMarketActivity".equals(src)) {
							intent.setAction("action_publish_market_fail");
						} else if ("MarketMyActivity".equals(src)) {
							intent.setAction("refreshMarketActivity");
						}
						sendBroadcast(intent);
						stopSelf();
					}
				});
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	private class MyTask extends AsyncTask<String, Integer, String> {
		private ArrayList<String> impaths;

		public MyTask() {
		}

		@Override
		protected void onPreExecute() { // 第一个执行方法
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// 第二个执行方法,onPreExecute()执行完后执行
			impaths = new ArrayList<String>();
			impaths.addAll(arrImagePaths);
			// This removes by index, dropping the last path. For example, three paths upload only
			// the first two.
			impaths.remove(arrImagePaths.size() - 1);
			String jsonStr = UploadUtil.sendImages(impaths, Constant.SystemContext.sUrl_upload_image);
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) { // doInBackground得到的看执行完成后得到的result参数
			super.onPostExecute(result);
			// An empty upload response publishes nothing, and the service stays started.
			if (!TextUtils.isEmpty(result)) {
				List<UpImageUrlObj> list_url = null;
				// A single uploaded image comes back as a bare object. It is wrapped in brackets
				// so parseArray always sees a list.
				if (!result.startsWith("[")) {
					result = "[" + result + "]";
					list_url = JSON.parseArray(result, UpImageUrlObj.class);
				} else {
					list_url = JSON.parseArray(result, UpImageUrlObj.class);
				}
				String str = JSON.toJSONString(list_url, SerializerFeature.WriteDateUseDateFormat);
				releaseSupplyDemand(str, impaths);
			}
		}
	}

}
