/*
 * CommonResponse subclass bundling a url string, a list of OrganizationObj, a list of OrgList kept
 * under userList, and one OrgInfo. Each field has a plain getter and setter and stays null until
 * set.
 */
package cn.belnovia.model.service;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class FoundServiceObj extends CommonResponse {

	private String url;
	private List<OrganizationObj> orgList;
	private List<OrgList> userList;
	private OrgInfo orgInfo;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<OrganizationObj> getOrgList() {
		return orgList;
	}

	public void setOrgList(List<OrganizationObj> orgList) {
		this.orgList = orgList;
	}

	public List<OrgList> getUserList() {
		return userList;
	}

	public void setUserList(List<OrgList> userList) {
		this.userList = userList;
	}

	public OrgInfo getOrgInfo() {
		return orgInfo;
	}

	public void setOrgInfo(OrgInfo orgInfo) {
		this.orgInfo = orgInfo;
	}

}
