package cn.belnovia.manager.im.lib;

/**
 * 环信相关的本地设置和账号信息
 * <p>
 * HXSDKHelper reads the chat options from here when it initializes the SDK. Subclasses store the
 * account and the notification settings; the other options keep the defaults below.
 * </p>
 */
public abstract class HXSDKModel {

	public abstract boolean saveHXId(String hxId);

	public abstract String getHXId();

	public abstract boolean savePassword(String pwd);

	public abstract String getPwd();

	public abstract boolean isDebugMode();

	public abstract boolean getUseHXRoster();

	public abstract boolean getSettingMsgNotification();

	public abstract void setSettingMsgNotification(boolean paramBoolean);

	public abstract boolean getSettingMsgSound();

	public abstract void setSettingMsgSound(boolean paramBoolean);

	public abstract boolean getSettingMsgVibrate();

	public abstract void setSettingMsgVibrate(boolean paramBoolean);

	public abstract boolean getSettingMsgSpeaker();

	public abstract void setSettingMsgSpeaker(boolean paramBoolean);

	/**
	 * 返回application所在的process name
	 */
	public abstract String getAppProcessName();

	/**
	 * 是否总是自动接受好友邀请
	 */
	public boolean getAcceptInvitationAlways() {
		return true;
	}

	/**
	 * 发送消息是否要求server端ack
	 */
	public boolean getRequireReadAck() {
		return true;
	}

	/**
	 * 是否要求server端消息送达ack
	 */
	public boolean getRequireDeliveryAck() {
		return false;
	}

	/**
	 * 是否运行在sandbox测试环境
	 */
	public boolean isSandboxMode() {
		return false;
	}
}
