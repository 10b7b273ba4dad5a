/*
 * Sets up the chat SDK through one shared helper that subclasses extend. onInit runs once: it gets
 * a model from createModel, or a BelnoviaHXSDKModel when that returns null. It then starts the
 * SDK, applies the sandbox and debug switches, copies the model's settings into the chat options
 * and registers a connection listener that sends disconnect codes to hooks subclasses can
 * override. The id and password are cached in fields and loaded lazily from the model, so their
 * getters and setters need onInit to have set hxModel first.
 */
package cn.belnovia.manager.im.lib;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;

public abstract class HXSDKHelper {
	private static final String TAG = "HXSDKHelper";
	/**
	 * 连接状态监听
	 */
	protected EMConnectionListener connectionListener = null;

	/**
	 * 全局Context
	 */
	protected Context appContext = null;

	/**
	 * 环信相关的本地设置和账号信息
	 */
	protected HXSDKModel hxModel = null;
	/**
	 * Set by every constructor, so getInstance returns the helper built last, or null before any
	 * is built.
	 */
	private static HXSDKHelper instance = null;

	/**
	 * 用于存放临时数据
	 */
	protected String hxId = null;
	protected String password = null;

	public HXSDKHelper() {
		// 单例模式
		instance = this;
	}

	/**
	 * 初始化SDK和本地环信的信息/model
	 * 
	 * @param context
	 * @return 始终返回true
	 */
	public synchronized boolean onInit(Context context) {
		// Repeat calls return at once. Together with synchronized, this keeps two threads from
		// starting the SDK twice.
		if (sdkInited) {
			return true;
		}
		this.appContext = context;
		// The model is created before the SDK starts because the sandbox and debug choices below
		// are read from it.
		hxModel = createModel();
		// A null from createModel falls back to BelnoviaHXSDKModel on the same context.
		if (hxModel == null) {
			    hxModel = new BelnoviaHXSDKModel(this.appContext);
		}
		// 初始化环信的SDK
		EMChat.getInstance().init(context);
		
		if (hxModel.isSandboxMode()) {
			EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);
		}

		if (hxModel.isDebugMode()) {
			EMChat.getInstance().setDebugMode(true);
		}

		Log.d(TAG, "initialize EMChat SDK");
		// Options are read from hxModel, so this must run after the model is set.
		initHXOptions();

		initListener();
		// Set only after every step has run. If an earlier step throws, the flag stays false and
		// the next call tries again.
		sdkInited = true;
		return true;
	}

	/**
	 * 检查是否已经登录
	 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	/**
	 * Settings are copied into the SDK once, here. A later setSettingMsgSound or similar on the
	 * model does not reach the SDK unless this runs again.
	 */
	protected void initHXOptions() {
		Log.d(TAG, "init HuanXin Options");

		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 是否自动接受好友邀请
		options.setAcceptInvitationAlways(hxModel.getAcceptInvitationAlways());
		// 默认环信是不维护好友关系列表的，如果app依赖环信的好友关系，把这个属性设置为true
		// 设置为true后，才可以使用 EMContactManager.getContactUserNames() 和
		// EMContactManager .getContactUserNamesFromServer(),这两个方法获得好友列表
		options.setUseRoster(hxModel.getUseHXRoster());
		// 是否设置接收到消息时通知栏提示
		options.setNotifyBySoundAndVibrate(hxModel.getSettingMsgNotification());
		
		// 设置通知时是否发出声音
		options.setNoticeBySound(hxModel.getSettingMsgSound());
		// 设置通知时是否震动
		options.setNoticedByVibrate(hxModel.getSettingMsgVibrate());
		// 设置扬声器
		options.setUseSpeaker(hxModel.getSettingMsgSpeaker());
		// 发送消息是否要求server端ack
		options.setRequireAck(hxModel.getRequireReadAck());
		// 是否要求server端消息送达ack
		options.setRequireDeliveryAck(hxModel.getRequireDeliveryAck());

        // 通知监听
        options.setOnNotificationClickListener(getNotificationClickListener());
        // With the default getters both listeners are null, leaving the SDK's own behaviour in
        // place.
        options.setNotifyText(getMessageNotifyListener());
	}

	protected abstract HXSDKModel createModel();

	protected void initListener() {
		Log.d(TAG, "init listener");
		// 创建连接监听，主要是防止在别处登录，或者网络变化等监听到对应状态后作出相应处理
		connectionListener = new EMConnectionListener() {
			@Override
			public void onConnected() {
				// 已连接到服务器
				onConnectionConnected();
			}

			@Override
			public void onDisconnected(final int error) {
				// Any code other than these two, such as a network failure, is passed unchanged to
				// onConnectionDisconnected.
				if (error == -1023) {
					// 显示帐号已经被移除
					onCurrentAccountRemoved();
				} else if (error == -1014) {
					// 显示帐号在其他设备登陆
					onConnectionConflict();
				} else {
					// 连接不到聊天服务器
					onConnectionDisconnected(error);
				}
			}
		};

		// 注册连接监听
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	public static HXSDKHelper getInstance() {
		return instance;
	}

	public HXSDKModel getModel() {
		return hxModel;
	}

	/**
	 * 退出登录
	 * 
	 * @param callback
	 *            callback
	 */
	public void logout(final EMCallBack callback) {
		// 重置密码，下次需要重新从服务器获取
		setPassword(null);
		// The password is already cleared before the server answers, so it stays cleared even if
		// logout fails. Each forward checks for a null callback.
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

		});
	}

	/**
	 * 获取当前用户的环信id
	 */
	public String getHXId() {
		// Only a non-null result is cached. A null from the model is asked for again on the next
		// call.
		if (hxId == null) {
			hxId = hxModel.getHXId();
		}
		return hxId;
	}

	/**
	 * 设置当前用户的环信id
	 * 
	 * @param id
	 */
	public void setHXId(String id) {
		// A null id is ignored. The field changes only when the save commits, so the cache never
		// holds a value the store rejected.
		if (id != null) {
			if (hxModel.saveHXId(id)) {
				hxId = id;
			}
		}
	}

	public String getPassword() {
		if (password == null) {
			password = hxModel.getPwd();
		}
		return password;
	}

	/**
	 * Unlike setHXId, a null is accepted here; logout relies on this to clear the password.
	 */
	public void setPassword(String pwd) {
		if (hxModel.savePassword(pwd)) {
			password = pwd;
		}
	}

	/**
	 * These hooks are empty by default, so an unhandled connection event does nothing.
	 */
	protected void onConnectionConnected() {
	}

	protected void onConnectionDisconnected(int error) {
	}

	protected void onConnectionConflict() {
	}

	protected void onCurrentAccountRemoved() {
	}

	protected OnMessageNotifyListener getMessageNotifyListener() {
		return null;
	}

	protected OnNotificationClickListener getNotificationClickListener() {
		return null;
	}

	/**
	 * Set by onInit once setup has finished.
	 */
	private boolean sdkInited = false;
}
