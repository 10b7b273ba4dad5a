/*
 * Standalone reply to a friendship check, with its own result, reason, error code and timeSpan
 * instead of a CommonResponse base. The raw myFriend string is kept as received, and isMyFriend
 * turns it into a boolean.
 */
package cn.belnovia.model.result;

public class RE_IsMyFriend {
	public final static String FRIEND_YES = "1"; // 是朋友
	public final static String FRIEND_NO = "0"; // 非朋友

	private String myFriend;
	private String errorCode;
	private String timeSpan;
	private String reason;
	private boolean result;


	public String getErrorCode() {
		return errorCode;
	}

	public String getMyFriend() {
		return myFriend;
	}

	public String getReason() {
		return reason;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	/**
	 * 判断返回的是否是朋友信息
	 */
	public boolean isMyFriend() {
		// Calls equals on the constant, so a null myFriend gives false instead of throwing; "1"
		// gives true, while "0", null or any other value gives false.
		return FRIEND_YES.equals(myFriend);
	}

	/**
	 * 判断请求的结果
	 */
	public boolean isResult() {
		return result;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setMyFriend(String myFriend) {
		this.myFriend = myFriend;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}
}
