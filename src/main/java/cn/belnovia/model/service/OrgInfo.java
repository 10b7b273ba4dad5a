package cn.belnovia.model.service;

/**
 * 机构详情
 * type: "2" company, "3" institution. receiveMsg and isFocus are "true" or "false".
 */
public class OrgInfo {
	private String orgId;
	private String account;
	private String orgName;
	private String belnoviaNo;
	private String type;
	private String headImage;
	private String area;
	private String mapCoordinate;
	private String url;
	private Boolean costStatus;
	private String tel;
	private String receiveMsg;
	private String isFocus;
	private String explanation;
	private String category;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getBelnoviaNo() {
		return belnoviaNo;
	}

	public void setBelnoviaNo(String belnoviaNo) {
		this.belnoviaNo = belnoviaNo;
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMapCoordinate() {
		return mapCoordinate;
	}

	public void setMapCoordinate(String mapCoordinate) {
		this.mapCoordinate = mapCoordinate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Boolean getCostStatus() {
		return costStatus;
	}

	public void setCostStatus(Boolean costStatus) {
		this.costStatus = costStatus;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getReceiveMsg() {
		return receiveMsg;
	}

	public void setReceiveMsg(String receiveMsg) {
		this.receiveMsg = receiveMsg;
	}

	public String getIsFocus() {
		return isFocus;
	}

	public void setIsFocus(String isFocus) {
		this.isFocus = isFocus;
	}

	public String getExplanation() {
		return explanation;
	}

	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
