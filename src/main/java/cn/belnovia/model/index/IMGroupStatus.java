/*
 * Pairs a group id with a notification string; both start null, and the accessors read and write
 * them unchanged.
 */
package cn.belnovia.model.index;

public class IMGroupStatus {
    private String groupId;

	private String notification;

	public String getGroupId() {
		return groupId;
	}

	public String getNotification() {
		return notification;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setNotification(String notification) {
		this.notification = notification;
	}
}
