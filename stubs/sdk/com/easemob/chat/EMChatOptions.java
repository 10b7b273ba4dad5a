// Stand-in for the Easemob chat SDK's EMChatOptions: the chat settings as plain fields (notify
// switches, groups that do not notify, notification listeners). EMNotifier reads them.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {

	private boolean notifyBySoundAndVibrate = true;
	private boolean noticedBySound = true;
	private boolean noticedByVibrate = true;
	private List<String> receiveNotNotifyGroup = new ArrayList<String>();
	private OnNotificationClickListener onNotificationClickListener;
	private OnMessageNotifyListener notifyListener;

	public boolean getNotifyBySoundAndVibrate() {
		return notifyBySoundAndVibrate;
	}

	public void setNotifyBySoundAndVibrate(boolean notifyBySoundAndVibrate) {
		this.notifyBySoundAndVibrate = notifyBySoundAndVibrate;
	}

	public boolean getNoticedBySound() {
		return noticedBySound;
	}

	public void setNoticeBySound(boolean noticedBySound) {
		this.noticedBySound = noticedBySound;
	}

	public boolean getNoticedByVibrate() {
		return noticedByVibrate;
	}

	public void setNoticedByVibrate(boolean noticedByVibrate) {
		this.noticedByVibrate = noticedByVibrate;
	}

	public void setAcceptInvitationAlways(boolean acceptInvitationAlways) {
	}

	public void setUseRoster(boolean useRoster) {
	}

	public void setUseSpeaker(boolean useSpeaker) {
	}

	public void setRequireAck(boolean requireAck) {
	}

	public void setRequireDeliveryAck(boolean requireDeliveryAck) {
	}

	public List<String> getReceiveNotNoifyGroup() {
		return receiveNotNotifyGroup;
	}

	public void setReceiveNotNoifyGroup(List<String> groupIds) {
		this.receiveNotNotifyGroup = groupIds == null ? new ArrayList<String>() : groupIds;
	}

	public OnNotificationClickListener getOnNotificationClickListener() {
		return onNotificationClickListener;
	}

	public void setOnNotificationClickListener(OnNotificationClickListener listener) {
		this.onNotificationClickListener = listener;
	}

	public OnMessageNotifyListener getNotifyListener() {
		return notifyListener;
	}

	public void setNotifyText(OnMessageNotifyListener listener) {
		this.notifyListener = listener;
	}
}
