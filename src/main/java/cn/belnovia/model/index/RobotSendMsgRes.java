/*
 * Response that adds a list of RobotInfo entries to the fields of CommonResponse.
 */
package cn.belnovia.model.index;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RobotSendMsgRes extends CommonResponse {
	List<RobotInfo> msgList;

	public List<RobotInfo> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<RobotInfo> msgList) {
		this.msgList = msgList;
	}

}
