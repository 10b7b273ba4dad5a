package cn.belnovia.model.service;

/**
 * 附近的机构或人（searchNearby）
 */
public class OrgList {
	private String id;
	private String name;
	private String type;
	private String headImage;
	private String sex;
	private String signature;
	private String secondCategoryTag;
	private String district;
	private String distance;
	private String phone;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSecondCategoryTag() {
		return secondCategoryTag;
	}

	public void setSecondCategoryTag(String secondCategoryTag) {
		this.secondCategoryTag = secondCategoryTag;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
