/*
 * Server response that carries a string-to-string map in data and a separate privateKey string,
 * next to the CommonResponse fields.
 */
package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

import java.util.Map;

public class Secret extends CommonResponse {

	private Map<String,String> data;
	private String privateKey;
	
	public Map<String, String> getData() {
		return data;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public void setData(Map<String, String> data) {
		this.data = data;
	}
	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
	
	
}
