/*
 * User-info reply: one UserInfo, a time string, a list of new contacts as UserInfo, and an error
 * code, added to CommonResponse. The single userInfo and newContactList are separate fields, so a
 * reply may fill either or both, and each stays null until its setter runs.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.UserInfo;

import java.util.List;

public class RE_UserInfo extends CommonResponse {
	private String errorCode;
	private UserInfo userInfo;
	private String time;
	private List<UserInfo> newContactList;

	public String getErrorCode() {
		return errorCode;
	}

	public List<UserInfo> getNewContactList() {
		return newContactList;
	}

	public String getTime() {
		return time;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setNewContactList(List<UserInfo> newContactList) {
		this.newContactList = newContactList;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
