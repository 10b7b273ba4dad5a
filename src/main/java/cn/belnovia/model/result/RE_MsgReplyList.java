/*
 * Reply carrying a list of ItemReply entries, with its own result flag, reason text and error
 * code, independent of CommonResponse. The list is stored and returned by reference.
 */
package cn.belnovia.model.result;

import cn.belnovia.model.index.ItemReply;

import java.util.List;

public class RE_MsgReplyList {
    private String errorCode;
    private String reason;
    private List<ItemReply> replyList;
    /**
     * Starts as false, so an object that was never filled reports failure through isResult.
     */
    private boolean result;

    public String getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }

    public List<ItemReply> getReplyList() {
        return replyList;
    }

    public boolean isResult() {
        return result;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setReplyList(List<ItemReply> replyList) {
        this.replyList = replyList;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
