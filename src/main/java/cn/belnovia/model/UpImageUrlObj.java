package cn.belnovia.model;

/**
 * 上传后图片的地址
 */
public class UpImageUrlObj {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
