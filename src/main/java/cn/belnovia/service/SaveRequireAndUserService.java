/*
 * Started service that requests the sent robot message list once per start command and stores it
 * on the App singleton. Only a success response whose result flag is true updates the list, sets
 * IsSuccessGetData and runs the success callback registered on App. A failed request clears the
 * flag and runs the failure callback. Both callbacks end by stopping the service.
 */
package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.index.RobotSendMsgRes;
import cn.belnovia.utils.LogUtils;

import java.util.Map;

public class SaveRequireAndUserService extends Service {

	/**
	 * This flag is static and public, so other code can poll it after starting the service, and
	 * all service instances share it.
	 */
	public static boolean IsSuccessGetData = false;
	private int mStartId;

	public SaveRequireAndUserService() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logi("SaveRequireAndUserService", "onStartCommand()");
		// Saved for stopSelf(int) in the callback, which stops the service only when this id is
		// the most recent start.
		mStartId = startId;
		getDataRobotSendMsg();
		return super.onStartCommand(intent, flags, startId);
	}

	private void getDataRobotSendMsg() {
		Map<String, String> mapParams = BelnoviaManager.getInstance()
				.getRequestParams("robotSendMsg",
						App.getInstance().getToken(),
						App.getInstance().getAccount(), "1", "500");
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, mapParams,
				RobotSendMsgRes.class, new BelnoviaCallBack<RobotSendMsgRes>() {
					@Override
					public void onFail(int type, String errorMsg) {
						IsSuccessGetData = false;
						if (App.getInstance().getiCallBackFail() != null) {
							App.getInstance().getiCallBackFail()
									.CallBackFail(errorMsg);
						}
						stopSelf(mStartId);
						LogUtils.logi("SaveRequireAndUserService_onFail",
								"onFail()");
					}

					@Override
					public void onSuccess(RobotSendMsgRes result) {
						// A response whose result flag is false leaves the flag and the stored
						// list untouched and fires no callback, but the service still stops.
						if (result.isResult()) {
							IsSuccessGetData = true;
							App.getInstance().setRobotInfoList(
									result.getMsgList());
							if (App.getInstance().getiCallBackSuccess() != null) {
								App.getInstance().getiCallBackSuccess()
										.CallBackSuccess();
							}
						}
						stopSelf(mStartId);
						LogUtils.logi("SaveRequireAndUserService_onSuccess",
								"onSuccess()");
					}
				});
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.logi("SaveRequireAndUserService_onBind", "onBind()");
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.logi("SaveRequireAndUserService_onDestroy()", "Destroy()");
	}
}
