package cn.belnovia.model.contact;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 群聊消息
 * isCome is "true" for a received message, "false" for one made on this device (the default). btm holds the decoded image on the client and is
 * transient, since a Bitmap cannot be serialized.
 */
public class GroupChatInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupId;
	private String groupName;
	private String groupOwnerId;
	private String myId;
	private String personId;
	private String personName;
	private String personImage;
	private String account;
	private String accountType;
	private String msgType;
	private String msgContent;
	private String sendTime;
	private String isCome = "false";
	private String audioLength;
	private String localPath;
	private String sFileName;
	private transient Bitmap btm;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupOwnerId() {
		return groupOwnerId;
	}

	public void setGroupOwnerId(String groupOwnerId) {
		this.groupOwnerId = groupOwnerId;
	}

	public String getMyId() {
		return myId;
	}

	public void setMyId(String myId) {
		this.myId = myId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getPersonImage() {
		return personImage;
	}

	public void setPersonImage(String personImage) {
		this.personImage = personImage;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getIsCome() {
		return isCome;
	}

	public void setIsCome(String isCome) {
		this.isCome = isCome;
	}

	public String getAudioLength() {
		return audioLength;
	}

	public void setAudioLength(String audioLength) {
		this.audioLength = audioLength;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getsFileName() {
		return sFileName;
	}

	public void setsFileName(String sFileName) {
		this.sFileName = sFileName;
	}

	public Bitmap getBtm() {
		return btm;
	}

	public void setBtm(Bitmap btm) {
		this.btm = btm;
	}
}
