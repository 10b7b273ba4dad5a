/*
 * Small CommonResponse subtype that adds an error code and a timeSpan string, stored as given with
 * no parsing.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;

public class RE_Common extends CommonResponse {
	private String errorCode;
	private String timeSpan;

	public String getErrorCode() {
		return errorCode;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}
}
