/*
 * Dictionary-update reply with its own result, reason and error code, carrying a dictionary type,
 * its value, a version code and a timeSpan, all strings taken as received. Nothing here parses
 * versionCode or value, so comparing versions or reading the value is left to callers.
 */
package cn.belnovia.model.result;

public class RE_UpdateDic {
	private String errorCode;

	private String timeSpan;
	private String type; // 字典类型
	private String value;
	private String versionCode;
    private String reason;
    private boolean result;

	public String getErrorCode() {
		return errorCode;
	}
    public String getReason() {
        return reason;
    }

    public String getTimeSpan() {
		return timeSpan;
	}
	public String getType() {
		return type;
	}
	public String getValue() {
		return value;
	}

	public String getVersionCode() {
		return versionCode;
	}
    /**
     * Starts false, so the reply counts as failed until setResult(true) runs.
     */
    public boolean isResult() {
        return result;
    }

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
    public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}
	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
