package cn.belnovia.model.settings;

import cn.belnovia.model.Image;

import java.util.List;

/**
 * 区域消息详情
 * area uses "|" between its parts. outDate marks a message that can no longer be answered.
 */
public class MessageInfo {
	private String userId;
	private String name;
	private String headImage;
	private String belnoviaNo;
	private String time;
	private String area;
	private String msg;
	private boolean collected;
	private boolean outDate;
	private List<Image> images;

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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getBelnoviaNo() {
		return belnoviaNo;
	}

	public void setBelnoviaNo(String belnoviaNo) {
		this.belnoviaNo = belnoviaNo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public boolean isOutDate() {
		return outDate;
	}

	public void setOutDate(boolean outDate) {
		this.outDate = outDate;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}
}
