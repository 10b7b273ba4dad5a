package cn.belnovia.model.contact;

import android.text.TextUtils;

import cn.belnovia.App;
import cn.belnovia.model.FriendCircleImage;

import java.util.List;

/**
 * 朋友圈动态
 * <p>
 * id is the author's account. type: "1" own post, "2" shared article (news is then the article
 * title, msgId/msgUrl/msgLogoUrl/orgId the article and shareTips the sharer's words). goodPointed and
 * collected are "true" or "false" for the current user. getShowName gives the current user's remark
 * for the author when there is one, else the name.
 * </p>
 * <p>
 * The last three flags are kept by the client: fullText (the long text is shown whole), null (the
 * placeholder item of an empty list) and bShowInput (the comment box is open).
 * </p>
 */
public class FriendCircle {
	public final static String TYPE_SHARE = "2"; // 分享的

	private String newsId;
	private String id;
	private String name;
	private String remark;
	private String headImage;
	private String time;
	private String type;
	private String news;
	private List<FriendCircleImage> newsImages;
	private String msgId;
	private String msgUrl;
	private String msgLogoUrl;
	private String orgId;
	private String shareTips;
	private String goodPointed;
	private List<GoodPoint> goodPointList;
	private List<CommentItem> commentList;
	private String collected;
	private boolean fullText;
	private boolean bNull;
	private boolean bShowInput;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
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

	public String getMsgUrl() {
		return msgUrl;
	}

	public void setMsgUrl(String msgUrl) {
		this.msgUrl = msgUrl;
	}

	public String getMsgLogoUrl() {
		return msgLogoUrl;
	}

	public void setMsgLogoUrl(String msgLogoUrl) {
		this.msgLogoUrl = msgLogoUrl;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getShareTips() {
		return shareTips;
	}

	public void setShareTips(String shareTips) {
		this.shareTips = shareTips;
	}

	public String getGoodPointed() {
		return goodPointed;
	}

	public void setGoodPointed(String goodPointed) {
		this.goodPointed = goodPointed;
	}

	public List<GoodPoint> getGoodPointList() {
		return goodPointList;
	}

	public void setGoodPointList(List<GoodPoint> goodPointList) {
		this.goodPointList = goodPointList;
	}

	public List<CommentItem> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentItem> commentList) {
		this.commentList = commentList;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public boolean isFullText() {
		return fullText;
	}

	public void setFullText(boolean fullText) {
		this.fullText = fullText;
	}

	public boolean isNull() {
		return bNull;
	}

	public void setNull(boolean bNull) {
		this.bNull = bNull;
	}

	public boolean isbShowInput() {
		return bShowInput;
	}

	public void setbShowInput(boolean bShowInput) {
		this.bShowInput = bShowInput;
	}

	public String getShowName() {
		return TextUtils.isEmpty(remark) ? name : remark;
	}

	public boolean isMsgShared() {
		return TYPE_SHARE.equals(type);
	}

	/**
	 * 是否是当前用户发的
	 */
	public boolean isMy() {
		return id != null && id.equals(App.getInstance().getAccount());
	}
}
