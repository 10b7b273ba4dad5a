package cn.belnovia.model.contact;

/**
 * 订阅号（公众号）消息会话
 * timestamp orders the rows; notReadNum counts the unread messages.
 */
public class OrderCompany {
	private String orgId;
	private String msgpubId;
	private String orgName;
	private String logo;
	private String msg;
	private String time;
	private String extra1;
	private String extra2;
	private long timestamp;
	private int notReadNum;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getMsgpubId() {
		return msgpubId;
	}

	public void setMsgpubId(String msgpubId) {
		this.msgpubId = msgpubId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getNotReadNum() {
		return notReadNum;
	}

	public void setNotReadNum(int notReadNum) {
		this.notReadNum = notReadNum;
	}
}
