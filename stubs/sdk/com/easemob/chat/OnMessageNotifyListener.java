// Stand-in for the Easemob chat SDK's OnMessageNotifyListener: gives the texts (and optionally the
// small icon) of a new-message notification. Null or 0 means "use the default".
package com.easemob.chat;

public interface OnMessageNotifyListener {

	String onNewMessageNotify(EMMessage message);

	String onLatestMessageNotify(EMMessage message, int fromUsersNum, int messageNum);

	String onSetNotificationTitle(EMMessage message);

	default int onSetSmallIcon(EMMessage message) {
		return 0;
	}
}
