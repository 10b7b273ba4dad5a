/*
 * Holds one search result as twelve string fields, each with a getter and a setter. toString
 * prints every field. Nothing here checks, converts or parses the values, so numeric or location
 * data such as distance and latlngAt reach callers exactly as they were set. Empty or missing
 * server fields stay null until a setter assigns them.
 */
package cn.belnovia.model;

public class SearchInfo {
	private String id;
	private String  belnoviaNo;
    private String name;
    private String type;
    private String headImage;
    /**
     * Kept as text, so any sorting or comparison by distance has to parse it first.
     */
    private String distance;
    private String path;
    private String sex;
    private String secondCategoryTag;
    /**
     * One string for the whole location. This class does not split it into latitude and longitude.
     */
    private String latlngAt;
    private String district;
    private String phone;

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
	public String getLatlngAt() {
		return latlngAt;
	}
	public String getName() {
		return name;
	}
	public String getPath() {
		return path;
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
	public void setLatlngAt(String latlngAt) {
		this.latlngAt = latlngAt;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		this.path = path;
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
	/**
	 * Lists all twelve fields in the order they are declared, and prints null for any that were
	 * never set.
	 */
	@Override
	public String toString() {
		return "SearchInfo [id=" + id + ", belnoviaNo=" + belnoviaNo + ", name=" + name + ", type=" + type
				+ ", headImage=" + headImage + ", distance=" + distance + ", path=" + path + ", sex=" + sex
				+ ", secondCategoryTag=" + secondCategoryTag + ", latlngAt=" + latlngAt + ", district=" + district
				+ ", phone=" + phone + "]";
	}
	

	
}
