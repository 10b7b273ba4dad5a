/*
 * CommonResponse subtype holding userList, whose items are SearchInfo rather than the UserInfo
 * used by RE_FriendSearch; the list is null until set.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.SearchInfo;

import java.util.List;

public class RE_SearchInfo extends CommonResponse {
	private List<SearchInfo> userList;

	public List<SearchInfo> getUserList() {
		return userList;
	}

	public void setUserList(List<SearchInfo> userList) {
		this.userList = userList;
	}
}
