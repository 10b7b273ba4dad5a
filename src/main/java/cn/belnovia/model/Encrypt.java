package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

/**
 * 加密请求的返回结果
 * data holds the encrypted response (or a new key pair when errorcode is 402).
 */
public class Encrypt extends CommonResponse {
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
