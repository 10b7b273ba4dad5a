/*
 * Response holder that pairs an error code with a single MessageInfo, on top of the fields
 * inherited from CommonResponse.
 */
package cn.belnovia.task.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.settings.MessageInfo;

public class RE_MessageInfo extends CommonResponse{
private String  errorCode;
private MessageInfo msgInfo;
public String getErrorCode() {
	return errorCode;
}
public void setErrorCode(String errorCode) {
	this.errorCode = errorCode;
}
public MessageInfo getMsgInfo() {
	return msgInfo;
}
public void setMsgInfo(MessageInfo msgInfo) {
	this.msgInfo = msgInfo;
}

}
