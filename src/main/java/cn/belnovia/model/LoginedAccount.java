package cn.belnovia.model;

/**
 * 登录过的帐号
 * A row of the logined-account table: avatar holds the image bytes, password the encoded password,
 * rememberPsw and lastTime are kept as text.
 */
public class LoginedAccount {
	private String id;
	private String account;
	private String name;
	private byte[] avatar;
	private String password;
	private String rememberPsw;
	private String lastTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getAvatar() {
		return avatar;
	}

	public void setAvatar(byte[] avatar) {
		this.avatar = avatar;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRememberPsw() {
		return rememberPsw;
	}

	public void setRememberPsw(String rememberPsw) {
		this.rememberPsw = rememberPsw;
	}

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
