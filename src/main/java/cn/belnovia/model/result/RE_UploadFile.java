/*
 * Upload reply holding a status string in error and the returned URL; isSuccess turns the status
 * into a boolean.
 */
package cn.belnovia.model.result;

public class RE_UploadFile {
	public final static String STATUS_SUCCESS = "0"; // 成功
	public final static String STATUS_ERROR = "1"; // 失败

	private String error; // 状态标示
	private String url; // 返回的URL

	public String getError() {
		return error;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * True only when error is exactly "0"; "1", null or any other value counts as failure, and a
	 * null error does not throw.
	 */
	public boolean isSuccess() {
		return STATUS_SUCCESS.equals(error);
	}

	public void setError(String error) {
		this.error = error;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
