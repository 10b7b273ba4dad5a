package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

import com.alibaba.fastjson.JSON;

import java.security.MessageDigest;
import java.util.List;

/**
 * 登录的返回结果
 * <p>
 * The whole result is cached as JSON in the file "qy_userInfo" and read back from there; password
 * is set by the client before it is cached, as passwordDigest gives it. Publishing (sendNews,
 * shareToFriends) answers in the same shape with newsId, time and msgUrl.
 * </p>
 */
public class LoginResult extends CommonResponse {
	private String token;
	private UserInfo userInfo;
	private List<UserInfo> newContactList;
	private String password;
	private String newsId;
	private String time;
	private String msgUrl;

	/**
	 * Reads a result written by toJson. Null or empty text gives null.
	 */
	public static LoginResult fromJson(String json) {
		return JSON.parseObject(json, LoginResult.class);
	}

	/**
	 * The form the password is cached in: its SHA-256 in hex, so the file never holds the
	 * password itself.
	 */
	public static String passwordDigest(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String toJson() {
		return JSON.toJSONString(this);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public List<UserInfo> getNewContactList() {
		return newContactList;
	}

	public void setNewContactList(List<UserInfo> newContactList) {
		this.newContactList = newContactList;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}
}
