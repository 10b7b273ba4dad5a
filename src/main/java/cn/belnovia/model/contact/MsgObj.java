package cn.belnovia.model.contact;

import android.graphics.Bitmap;

/**
 * 公众号消息中的一篇文章
 * collected is "true" or "false". localPath and bitmap hold the downloaded image on the client;
 * bitmap is transient, so it is neither serialized nor cached as JSON.
 */
public class MsgObj {
	private String msgId;
	private String title;
	private String image;
	private String summary;
	private String contentUrl;
	private String collected;
	private String localPath;
	private transient Bitmap bitmap;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * 是否已收藏
	 */
	public boolean isCollect() {
		return "true".equals(collected);
	}
}
