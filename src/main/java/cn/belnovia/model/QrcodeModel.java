package cn.belnovia.model;

/**
 * 二维码内容
 * A user's QR code holds {"userInfo":{"app":"belnovia","account":"..."}}.
 */
public class QrcodeModel {
	private QrcodeUser userInfo;

	public QrcodeUser getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(QrcodeUser userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * app names the application that made the code, account the user it shows.
	 */
	public static class QrcodeUser {
		private String app;
		private String account;

		public String getApp() {
			return app;
		}

		public void setApp(String app) {
			this.app = app;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}
	}
}
