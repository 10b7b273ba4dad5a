/*
 * Started service that requests the received robot message list once per start command and hands
 * it to the App singleton. On success it stores the list, sets the static IsSuccessGetData flag,
 * runs the optional extra success callback registered on App, and stops itself. On failure it runs
 * the optional extra failure callback and stops.
 */
package cn.belnovia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.manager.http.BelnoviaCallBack;
import cn.belnovia.manager.http.BelnoviaManager;
import cn.belnovia.model.index.RobotRecevieMsgRes;
import cn.belnovia.utils.LogUtils;

import java.util.Map;

public class SaveReceiveUserService extends Service {

	/**
	 * This flag is static, so it outlives the service and any code can read it. onFail never
	 * resets it, so a true left by an earlier success persists.
	 */
	public static boolean IsSuccessGetData = false;
	private int mStartId;

	public SaveReceiveUserService() {
		super();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logi("SaveReceiveUserService", "onStartCommand()");
		// Kept so the async callback can call stopSelf(int), which stops the service only if this
		// id is still the latest start.
		mStartId = startId;
		getDataRobotReceiveMsg();
		return super.onStartCommand(intent, flags, startId);
	}

	private void getDataRobotReceiveMsg() {
		Map<String, String> mapParams = BelnoviaManager.getInstance()
				.getRequestParams("robotReceiveMsg",
						App.getInstance().getToken(),
						App.getInstance().getAccount(), "1", "500");
		BelnoviaManager.getInstance().handleMethod(Constant.SystemContext.sUrl, mapParams,
				RobotRecevieMsgRes.class, new BelnoviaCallBack<RobotRecevieMsgRes>() {
					@Override
					public void onSuccess(RobotRecevieMsgRes result) {
						// The list is stored without checking the response's isResult flag.
						App.getInstance().setRobotInfoReceiveList(
								result.getMsgList());
						IsSuccessGetData = true;
						if (App.getInstance().getiCallBackSuccessExtra() != null) {
							App.getInstance().getiCallBackSuccessExtra()
									.CallBackSuccess();
						}
						stopSelf(mStartId);
						LogUtils.logi("SaveReceiveUserService_onSuccess",
								"onSuccess()");
					}

					@Override
					public void onFail(int type, String errorMsg) {
						if (App.getInstance().getiCallBackFailExtra() != null) {
							App.getInstance().getiCallBackFailExtra()
									.CallBackFail(errorMsg);
						}
						stopSelf(mStartId);
						LogUtils.logi("SaveReceiveUserService_onFail",
								"onFail()");
					}
				});
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.logi("SaveReceiveUserService_onBind", "onBind()");
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.logi("SaveReceiveUserService_Destroy()", "Destroy()");
	}
}
