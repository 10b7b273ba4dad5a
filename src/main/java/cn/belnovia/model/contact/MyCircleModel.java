package cn.belnovia.model.contact;

import cn.belnovia.model.FriendCircleImage;

import java.util.List;

/**
 * 个人相册（homePage）中的一条动态
 * type: "1" own post, "2" shared article. publish marks the entry the client adds for the publish
 * button.
 */
public class MyCircleModel {
	public final static String TYPE_SHARE = "2"; // 分享的

	private String newsId;
	private String id;
	private String time;
	private String type;
	private String news;
	private List<FriendCircleImage> newsImages;
	private String msgId;
	private String msgLogoUrl;
	private String shareTips;
	private boolean publish;

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNews() {
		return news;
	}

	public void setNews(String news) {
		this.news = news;
	}

	public List<FriendCircleImage> getNewsImages() {
		return newsImages;
	}

	public void setNewsImages(List<FriendCircleImage> newsImages) {
		this.newsImages = newsImages;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsgLogoUrl() {
		return msgLogoUrl;
	}

	public void setMsgLogoUrl(String msgLogoUrl) {
		this.msgLogoUrl = msgLogoUrl;
	}

	public String getShareTips() {
		return shareTips;
	}

	public void setShareTips(String shareTips) {
		this.shareTips = shareTips;
	}

	public boolean isPublish() {
		return publish;
	}

	public void setPublish(boolean publish) {
		this.publish = publish;
	}

	public boolean isMsgShared() {
		return TYPE_SHARE.equals(type);
	}
}
