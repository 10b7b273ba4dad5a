/*
 * Plain holder for a forwarded item: content and image URLs, a message id, an organization id and
 * name, a summary and a title, all strings. Each getter returns the field as last set, or null
 * before its setter runs, and no value is checked or changed on the way in.
 */
package cn.belnovia.model.index;

public class IMForwordDyh {
	private String contentURL;
	private String imageURL;
	private String msgID;
	private String orgID;
	private String orgName;
	private String summary;
	private String title;

	public String getContentURL() {
		return contentURL;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getMsgID() {
		return msgID;
	}

	public String getOrgID() {
		return orgID;
	}

	public String getOrgName() {
		return orgName;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public void setContentURL(String contentURL) {
		this.contentURL = contentURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public void setMsgID(String msgID) {
		this.msgID = msgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
