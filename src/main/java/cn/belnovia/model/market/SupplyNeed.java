package cn.belnovia.model.market;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供求信息
 * type is "supply" or "demand"; status "ENABLED" or "LOCKED" (then removeMsg says why); phoneStatus 1
 * shows the phone, 0 hides it; imgs holds the image URLs. The last three fields are kept by the
 * client: the chat records per user id, the recommended users, and whether new recommendations came
 * in. They start empty, so callers can add to them at once.
 */
public class SupplyNeed implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String userId;
	private String name;
	private String headImg;
	private String time;
	private String type;
	private String areaName;
	private String phone;
	private int phoneStatus;
	private String msg;
	private String voice;
	private String[] imgs;
	private String status;
	private String removeMsg;
	private String memberType;
	private String costStatus;
	private int repCount;
	private int sysRecommendCount;
	private String isSendSuccess;
	private Map<String, List<ChatMsgRecord>> chatMsgRecordByIdMapList = new HashMap<String, List<ChatMsgRecord>>();
	private List<CommendResp> recommendList = new ArrayList<CommendResp>();
	private boolean haveUpdateRecommend;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPhoneStatus() {
		return phoneStatus;
	}

	public void setPhoneStatus(int phoneStatus) {
		this.phoneStatus = phoneStatus;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public String[] getImgs() {
		return imgs;
	}

	public void setImgs(String[] imgs) {
		this.imgs = imgs;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemoveMsg() {
		return removeMsg;
	}

	public void setRemoveMsg(String removeMsg) {
		this.removeMsg = removeMsg;
	}

	public String getMemberType() {
		return memberType;
	}

	public void setMemberType(String memberType) {
		this.memberType = memberType;
	}

	public String getCostStatus() {
		return costStatus;
	}

	public void setCostStatus(String costStatus) {
		this.costStatus = costStatus;
	}

	public int getRepCount() {
		return repCount;
	}

	public void setRepCount(int repCount) {
		this.repCount = repCount;
	}

	public int getSysRecommendCount() {
		return sysRecommendCount;
	}

	public void setSysRecommendCount(int sysRecommendCount) {
		this.sysRecommendCount = sysRecommendCount;
	}

	public String getIsSendSuccess() {
		return isSendSuccess;
	}

	public void setIsSendSuccess(String isSendSuccess) {
		this.isSendSuccess = isSendSuccess;
	}

	public Map<String, List<ChatMsgRecord>> getChatMsgRecordByIdMapList() {
		return chatMsgRecordByIdMapList;
	}

	public void setChatMsgRecordByIdMapList(Map<String, List<ChatMsgRecord>> chatMsgRecordByIdMapList) {
		this.chatMsgRecordByIdMapList = chatMsgRecordByIdMapList;
	}

	public List<CommendResp> getRecommendList() {
		return recommendList;
	}

	public void setRecommendList(List<CommendResp> recommendList) {
		this.recommendList = recommendList;
	}

	public boolean isHaveUpdateRecommend() {
		return haveUpdateRecommend;
	}

	public void setHaveUpdateRecommend(boolean haveUpdateRecommend) {
		this.haveUpdateRecommend = haveUpdateRecommend;
	}
}
