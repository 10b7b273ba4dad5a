package cn.belnovia.model.market;

import java.io.Serializable;

/**
 * 供求聊天记录
 * sdid is the supply-demand id the chat belongs to. readed and isSendSuccess are "1"/"0" flags.
 */
public class ChatMsgRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String sdid;
	private String time;
	private String fromUserId;
	private String toUserId;
	private String type;
	private String readed;
	private String msg;
	private String fromName;
	private String toName;
	private String fromHeadImg;
	private String toHeadImg;
	private String isSendSuccess;
	private String localFile;
	private String memberType;
	private String orgId;
	private String areaName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSdid() {
		return sdid;
	}

	public void setSdid(String sdid) {
		this.sdid = sdid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getToUserId() {
		return toUserId;
	}

	public void setToUserId(String toUserId) {
		this.toUserId = toUserId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getReaded() {
		return readed;
	}

	public void setReaded(String readed) {
		this.readed = readed;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public String getFromHeadImg() {
		return fromHeadImg;
	}

	public void setFromHeadImg(String fromHeadImg) {
		this.fromHeadImg = fromHeadImg;
	}

	public String getToHeadImg() {
		return toHeadImg;
	}

	public void setToHeadImg(String toHeadImg) {
		this.toHeadImg = toHeadImg;
	}

	public String getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(String isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public String getLocalFile() {
		return localFile;
	}

	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
