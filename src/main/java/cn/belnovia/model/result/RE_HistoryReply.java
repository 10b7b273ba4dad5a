/*
 * History-reply result: an error code plus a list of HistoryReplyInfo, on top of CommonResponse.
 * The setter stores the caller's list itself and the getter returns that same list, so changes
 * made through either holder show in both.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.settings.HistoryReplyInfo;

import java.util.List;

public class RE_HistoryReply extends CommonResponse {
    private String errorCode;
    private List<HistoryReplyInfo> historyReplyList;

    public String getErrorCode() {
        return errorCode;
    }

    public List<HistoryReplyInfo> getHistoryReplyList() {
        return historyReplyList;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setHistoryReplyList(List<HistoryReplyInfo> historyReplyList) {
        this.historyReplyList = historyReplyList;
    }
}
