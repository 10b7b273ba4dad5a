package cn.belnovia.model;

/**
 * 图片上传的返回结果
 * error is the status code; "0" means success.
 */
public class UpImageObj {
	public final static String STATUS_SUCCESS = "0"; // 成功

	private String error;
	private String url;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 上传是否成功
	 */
	public boolean isSuccess() {
		return STATUS_SUCCESS.equals(error);
	}
}
