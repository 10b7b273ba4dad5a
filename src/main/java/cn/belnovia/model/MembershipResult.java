package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

/**
 * 认证状态查询（membership）的返回结果
 */
public class MembershipResult extends CommonResponse {
	private String type;
	private String auditStatus;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAuditStatus() {
		return auditStatus;
	}

	public void setAuditStatus(String auditStatus) {
		this.auditStatus = auditStatus;
	}
}
