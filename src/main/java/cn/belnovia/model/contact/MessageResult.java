package cn.belnovia.model.contact;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

/**
 * 公众号消息列表（orgMessageList）的返回结果
 */
public class MessageResult extends CommonResponse {
	private String orgId;
	private String orgName;
	private String belnoviaNo;
	private String headImage;
	private String account;
	private List<MessageObj> orgMessageList;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public List<MessageObj> getOrgMessageList() {
		return orgMessageList;
	}

	public void setOrgMessageList(List<MessageObj> orgMessageList) {
		this.orgMessageList = orgMessageList;
	}
}
