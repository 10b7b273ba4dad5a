/*
 * Message-list reply that does not extend CommonResponse and so declares its own result and
 * reason, next to an error code and a list of index MessageInfo items. isResult stays false until
 * setResult(true) runs, because a boolean field starts as false.
 */
package cn.belnovia.model.result;

import cn.belnovia.model.index.MessageInfo;

import java.util.List;

public class RE_MessageList {
	private String errorCode;
	private List<MessageInfo> msgList;
    private String reason;
    private boolean result;

	public String getErrorCode() {
		return errorCode;
	}

	public List<MessageInfo> getMsgList() {
		return msgList;
	}

	public String getReason() {
        return reason;
    }

    public boolean isResult() {
        return result;
    }

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMsgList(List<MessageInfo> msgList) {
		this.msgList = msgList;
	}

	public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
