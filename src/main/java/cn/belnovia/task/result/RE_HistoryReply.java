/*
 * Response holder that carries an error code and a list of HistoryReplyInfo entries on top of
 * CommonResponse.
 */
package cn.belnovia.task.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.settings.HistoryReplyInfo;

import java.util.List;

public class RE_HistoryReply extends CommonResponse {
	private String errorCode;
	/**
	 * Stays null until the setter is called; the getter hands back the same list object that was
	 * stored.
	 */
	private List<HistoryReplyInfo> historyReplyList;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<HistoryReplyInfo> getHistoryReplyList() {
		return historyReplyList;
	}

	public void setHistoryReplyList(List<HistoryReplyInfo> historyReplyList) {
		this.historyReplyList = historyReplyList;
	}
}
