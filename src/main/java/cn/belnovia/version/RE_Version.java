package cn.belnovia.version;

import cn.belnovia.manager.http.CommonResponse;

/**
 * 版本检查（checkVersion）的返回结果
 * versionCode is kept as text and compared as a number; url is where the new version is fetched.
 */
public class RE_Version extends CommonResponse {
	private String versionCode;
	private String url;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
