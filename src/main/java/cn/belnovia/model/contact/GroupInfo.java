package cn.belnovia.model.contact;

import cn.belnovia.manager.BaseResponse;
import cn.belnovia.model.UserInfo;

import com.easemob.chat.EMContact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Group model that is also an EMContact, so it can be used where the chat library expects a
 * contact. It also carries the result and reason of a BaseResponse.
 */
public class GroupInfo extends EMContact implements Serializable,
		BaseResponse {

	private List<UserInfo> groupMemberList;
	/**
	 * 群ID
	 */
	private String groupId;
	/**
	 * 群名称
	 */
	private String groupName;
	/**
	 * 群创建者
	 */
	private String groupOwnerId;
	/**
	 * 群成员数量
	 */
	private String count;
	/**
	 * 最后修改时间
	 */
	private String modifiedtime;
	/**
	 * 公开
	 */
	private String ispublic;
	/**
	 * 群介绍
	 */
	private String desc;
	/**
	 * Stored separately from groupId and never copied into the EMContact fields.
	 */
	private String GroupId_Server;
	/**
	 * 群通知
	 */
	private String notification;
	private String twoImg;

	/**
	 * @return 返回 twoImg
	 */
	public String getTwoImg() {
		return twoImg;
	}

	/**
	 * @param twoImg
	 *            要设置的 twoImg
	 */
	public void setTwoImg(String twoImg) {
		this.twoImg = twoImg;
	}

	/**
	 * @return the groupMemberList
	 */
	public List<UserInfo> getGroupMemberList() {
		// Creates the list on first read, so this getter never returns null, even after
		// setGroupMemberList(null).
		if (groupMemberList == null) {
			groupMemberList = new ArrayList<UserInfo>();
		}
		return groupMemberList;
	}

	/**
	 * @param groupMemberList
	 *            the groupMemberList to set
	 */
	public void setGroupMemberList(List<UserInfo> groupMemberList) {
		this.groupMemberList = groupMemberList;
	}

	/**
	 * @return the groupId
	 */
	public String getGroupId() {
		return groupId;
	}

	/**
	 * @param groupId
	 *            the groupId to set
	 */
	public void setGroupId(String groupId) {
		this.groupId = groupId;
		// Keeps the EMContact username equal to groupId. Assigning the field directly would let
		// the two differ.
		setUsername(groupId);
	}

	/**
	 * @return the groupName
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * @param groupName
	 *            the groupName to set
	 */
	public void setGroupName(String groupName) {
		this.groupName = groupName;
		// Keeps the EMContact nick equal to groupName.
		setNick(groupName);
	}

	/**
	 * @return the groupOwnerId
	 */
	public String getGroupOwnerId() {
		return groupOwnerId;
	}

	/**
	 * @param groupOwnerId
	 *            the groupOwnerId to set
	 */
	public void setGroupOwnerId(String groupOwnerId) {
		this.groupOwnerId = groupOwnerId;
	}

	/**
	 * @return the count
	 */
	public String getCount() {
		return count;
	}

	/**
	 * @param count
	 *            the count to set
	 */
	public void setCount(String count) {
		this.count = count;
	}

	/**
	 * @return the modifiedtime
	 */
	public String getModifiedtime() {
		return modifiedtime;
	}

	/**
	 * @param modifiedtime
	 *            the modifiedtime to set
	 */
	public void setModifiedtime(String modifiedtime) {
		this.modifiedtime = modifiedtime;
	}

	/**
	 * @return the ispublic
	 */
	public String getIspublic() {
		return ispublic;
	}

	/**
	 * @param ispublic
	 *            the ispublic to set
	 */
	public void setIspublic(String ispublic) {
		this.ispublic = ispublic;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * @param desc
	 *            the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getGroupId_Server() {
		return GroupId_Server;
	}

	public void setGroupId_Server(String groupId_Server) {
		GroupId_Server = groupId_Server;
	}

	/**
	 * @return the notification
	 */
	public String getNotification() {
		return notification;
	}

	/**
	 * @param notification
	 *            the notification to set
	 */
	public void setNotification(String notification) {
		this.notification = notification;
	}

	/**
	 * Outcome fields required by BaseResponse.
	 */
	private boolean result;
	private String reason;

	@Override
	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	@Override
	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
