/*
 * A plain data holder for one nearby record: each field is stored and returned unchanged by its
 * paired accessors, and no setter checks or converts its input. The only derived value is
 * getSexResId, which maps the stored sex text to a drawable id by comparing it with the two
 * constants below.
 */
package cn.belnovia.model.service;

import cn.belnovia.R;

/**
 * 周边obj
 */
public class AroundObj {
	/**
	 * These are the only sex values getSexResId recognises; any other text, including an empty
	 * string, gets no icon.
	 */
	public final static String SEX_MAN="男";
	public final static String SEX_WOMAN="女";
	/**
	 * Held as text, so its unit and format are whatever the setter was given; nothing here parses
	 * it.
	 */
	private String distance; // 距离
	private String district; // 所在区
	private String headImage;
	private String id;
	private String job;
	private String latlngAt;
	private String name;
	private String phone;
	private String belnoviaNo;
	private String secondCategoryTag;
	private String sex;
	private String type;
	
	public String getDistance() {
		return distance;
	}
	public String getDistrict() {
		return district;
	}
	public String getHeadImage() {
		return headImage;
	}
	public String getId() {
		return id;
	}
	public String getJob() {
		return job;
	}
	public String getLatlngAt() {
		return latlngAt;
	}
	public String getName() {
		return name;
	}
	public String getPhone() {
		return phone;
	}
	public String getBelnoviaNo() {
		return belnoviaNo;
	}
	public String getSecondCategoryTag() {
		return secondCategoryTag;
	}
	public String getSex() {
		return sex;
	}
	/**
	 * Tries SEX_MAN first, then SEX_WOMAN, and returns 0 when neither matches. A null sex also
	 * gives 0, because equalsIgnoreCase on a non-null constant returns false for null. Callers
	 * must treat 0 as meaning no icon.
	 */
	public int getSexResId() {
		return SEX_MAN.equalsIgnoreCase(sex) ? 
				R.drawable.icon_male : 
					SEX_WOMAN.equalsIgnoreCase(sex) ? R.drawable.icon_female : 0;
	}
	public String getType() {
		return type;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public void setLatlngAt(String latlngAt) {
		this.latlngAt = latlngAt;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public void setBelnoviaNo(String belnoviaNo) {
		this.belnoviaNo = belnoviaNo;
	}
	public void setSecondCategoryTag(String secondCategoryTag) {
		this.secondCategoryTag = secondCategoryTag;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setType(String type) {
		this.type = type;
	}
}
