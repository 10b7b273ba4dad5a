package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

/**
 * getCaptcha 的返回结果
 * The server returns the code it sent, and the client compares the typed code with it.
 */
public class Captcha extends CommonResponse {
	private String captcha;

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
