package cn.belnovia.model.contact;

import cn.belnovia.manager.BaseResponse;
import cn.belnovia.model.UserInfo;

import java.util.List;

/**
 * 群组请求的返回结果
 * result is read as the text "true" or "false"; groupList answers groupList, groupMemberList a
 * group's members (groupMemberList).
 */
public class GroupObj implements BaseResponse {
	private String result;
	private String reason;
	private List<GroupInfo> groupList;
	private List<UserInfo> groupMemberList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public List<GroupInfo> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<GroupInfo> groupList) {
		this.groupList = groupList;
	}

	public List<UserInfo> getGroupMemberList() {
		return groupMemberList;
	}

	public void setGroupMemberList(List<UserInfo> groupMemberList) {
		this.groupMemberList = groupMemberList;
	}

	@Override
	public boolean isResult() {
		return "true".equals(result);
	}
}
