/*
 * Reply holding a list of ItemMsg entries with its own result, reason and error code, outside
 * CommonResponse. It uses the same field names as RE_MessageList, including msgList, but with a
 * different item type.
 */
package cn.belnovia.model.result;

import cn.belnovia.model.index.ItemMsg;

import java.util.List;

public class RE_ReplyList {
    private String errorCode;
    private List<ItemMsg> msgList;
    private String reason;
    private boolean result;

    public String getErrorCode() {
        return errorCode;
    }

    public List<ItemMsg> getMsgList() {
        return msgList;
    }

    public String getReason() {
        return reason;
    }

    /**
     * False by default, so an unfilled object reads as failed until setResult(true) is called.
     */
    public boolean isResult() {
        return result;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMsgList(List<ItemMsg> msgList) {
        this.msgList = msgList;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
