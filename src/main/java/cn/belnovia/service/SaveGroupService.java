package cn.belnovia.service;

import android.app.IntentService;
import android.content.Intent;

import cn.belnovia.App;
import cn.belnovia.Constant;
import cn.belnovia.db.GroupDao;
import cn.belnovia.manager.BelnoviaCallBack;
import cn.belnovia.manager.BelnoviaManager;
import cn.belnovia.model.contact.GroupInfo;

/**
 * 
 * @类名称 SaveGroupService.java
 * @类描述 接收到群邀请后，保存群信息
 */
public class SaveGroupService extends IntentService {

	public SaveGroupService(String name) {
		super(name);
	}

	/**
	 * Android needs this public no-argument constructor to create the service. The class name only
	 * labels the worker thread.
	 */
	public SaveGroupService() {
		super(SaveGroupService.class.toString());
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent must carry a "groupId" extra.
		String groupId = intent.getExtras().getString("groupId");
		getGroupInfo(groupId);
	}

	private void getGroupInfo(String groupId) {
		BelnoviaManager.getInstance().handleMethod(
				Constant.SystemContext.sUrl,
				BelnoviaManager.getInstance().getRequestParams(
						"groupMemberMsgList", App.getInstance().getToken(),
						App.getInstance().getAccount(), groupId),
				GroupInfo.class, new BelnoviaCallBack<GroupInfo>() {
					@Override
					public void onSuccess(GroupInfo groupInfo) {
						saveContent(groupInfo);
					}
				});
	}

	private void saveContent(GroupInfo groupInfo) {
		GroupDao.getInstance(this).save(groupInfo);
		// The group is saved to the database first and then put at index 0, so the newest group
		// leads the in-memory list before the broadcast tells screens to reload.
		App.getInstance().getGroupList().add(0, groupInfo);
		Intent intent = new Intent();
		intent.setAction("saveGroup");
		sendBroadcast(intent);
	}
}
