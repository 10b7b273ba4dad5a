package cn.belnovia.model.contact;

import android.text.TextUtils;

/**
 * 朋友圈点赞的人
 * getShowName gives the caller's remark for the user when there is one, else the name.
 */
public class GoodPoint {
	private String id;
	private String name;
	private String remark;
	private String headImage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getShowName() {
		return TextUtils.isEmpty(remark) ? name : remark;
	}
}
