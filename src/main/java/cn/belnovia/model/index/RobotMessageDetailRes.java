/*
 * Response that carries one MsgInfo on top of the fields of CommonResponse.
 */
package cn.belnovia.model.index;

import cn.belnovia.manager.http.CommonResponse;

public class RobotMessageDetailRes extends CommonResponse {

	private MsgInfo msgInfo;

	public MsgInfo getMsgInfo() {
		return msgInfo;
	}

	public void setMsgInfo(MsgInfo msgInfo) {
		this.msgInfo = msgInfo;
	}

}
