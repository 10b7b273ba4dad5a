/*
 * CommonResponse subtype holding an error code and one MessageInfo from the settings package. That
 * is a different type from the index MessageInfo used in RE_MessageList.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.settings.MessageInfo;

public class RE_MessageInfo extends CommonResponse {
	private String errorCode;
	private MessageInfo msgInfo;

	public String getErrorCode() {
		return errorCode;
	}

	public MessageInfo getMsgInfo() {
		return msgInfo;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMsgInfo(MessageInfo msgInfo) {
		this.msgInfo = msgInfo;
	}
}
