/*
 * Response that adds a list of RobotInfoReceive entries to the fields of CommonResponse.
 */
package cn.belnovia.model.index;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RobotRecevieMsgRes extends CommonResponse {
	List<RobotInfoReceive> msgList;

	public List<RobotInfoReceive> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<RobotInfoReceive> msgList) {
		this.msgList = msgList;
	}

}
