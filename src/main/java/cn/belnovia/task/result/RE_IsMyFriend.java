/*
 * Standalone result holder for a friendship check, holding a success flag, a reason, an error
 * code, a time span and a string friend marker.
 */
package cn.belnovia.task.result;

public class RE_IsMyFriend {

	private boolean result;
	private String reason;
	private String errorCode;
	/**
	 * Holds the raw marker string, which isMyFriend compares against FRIEND_YES.
	 */
	private String myFriend;
	
	private String timeSpan;

	public static final String FRIEND_YES = "1";
	public static final String FRIEND_NO = "0";
	
	public void setResult(boolean result) {
		this.result = result;
	}

	public boolean isResult() {
		return result;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(String timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * True only for exactly "1"; "0", null or any other value give false.
	 */
	public boolean isMyFriend() {
		return FRIEND_YES.equals(myFriend);
	}

	public String getMyFriend() {
		return myFriend;
	}

	public void setMyFriend(String myFriend) {
		this.myFriend = myFriend;
	}
}
