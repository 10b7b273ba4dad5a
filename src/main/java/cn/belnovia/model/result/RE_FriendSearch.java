/*
 * Friend-search reply carrying an error code and a list of matching UserInfo entries. The list is
 * kept and returned by reference and stays null until set.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.UserInfo;

import java.util.List;

public class RE_FriendSearch extends CommonResponse {
	private String errorCode;
	private List<UserInfo> userList;

	public String getErrorCode() {
		return errorCode;
	}

	public List<UserInfo> getUserList() {
		return userList;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setUserList(List<UserInfo> userList) {
		this.userList = userList;
	}

}
