package cn.belnovia.model.service;

/**
 * 关注的机构（orgList）
 */
public class OrganizationObj {
	private String orgId;
	private String account;
	private String belnoviaNo;
	private String orgName;
	private String headImage;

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

	public String getBelnoviaNo() {
		return belnoviaNo;
	}

	public void setBelnoviaNo(String belnoviaNo) {
		this.belnoviaNo = belnoviaNo;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
}
