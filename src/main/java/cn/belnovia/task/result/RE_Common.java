/*
 * Response holder that adds an error code and a time span string to the fields inherited from
 * CommonResponse.
 */
package cn.belnovia.task.result;

import cn.belnovia.manager.http.CommonResponse;

public class RE_Common extends CommonResponse {

	private String errorCode;
	
	private String timeSpan;
	
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}

}
