/*
 * Detail reply for one news post. It holds the poster's name and head image, the time, the text,
 * any images, and the comments and likes, and for a shared post the link, its logo and the sharing
 * text. The type string tells a sent post from a shared one, and isMsgShared reduces it to a
 * boolean. Lists are stored and returned by reference and stay null until set.
 */
package cn.belnovia.model.result;

import android.text.TextUtils;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.FriendCircleImage;
import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.GoodPoint;

import java.util.List;

public class RE_NewsDetail extends CommonResponse {

    /**
     * Fixed stream id for serialization; changing it stops instances written earlier from being
     * read back.
     */
    private static final long serialVersionUID = -4706803030560348380L;
    /**
     * Expected values of type: "1" marks a post sent directly and "2" a shared one.
     */
    public final static String TYPE_SEND = "1";
    public final static String TYPE_SHARE = "2"; // 分享的

    private String errorCode;
    private String headImage;
    private String time;
    private String type;
    private String news;
    private String newsId;
    private String msgUrl;
    private String msgLogoUrl;
    private String shareTips; // 分享的话
    private String name;
    /**
     * Kept as a raw string; unlike type, this class gives it no boolean helper, so callers compare
     * its value themselves.
     */
    private String isGoodPoint;
    private List<FriendCircleImage> newsImages;
    private List<CommentItem> commentList;
    private List<GoodPoint> goodPointList;

    public List<CommentItem> getCommentList() {
        return commentList;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public List<GoodPoint> getGoodPointList() {
        return goodPointList;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getIsGoodPoint() {
        return isGoodPoint;
    }

    public String getMsgLogoUrl() {
        return msgLogoUrl;
    }

    public String getMsgUrl() {
        return msgUrl;
    }

    public String getName() {
        return name;
    }

    public String getNews() {
        return news;
    }

    public String getNewsId() {
        return newsId;
    }

    public List<FriendCircleImage> getNewsImages() {
        return newsImages;
    }

    public String getShareTips() {
        return shareTips;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    /**
     * A null or empty type returns false before any comparison. Otherwise the result is true only
     * for exactly "2": for example, "2" gives true, while "1", " 2" or any other string gives
     * false.
     */
    public boolean isMsgShared() {
        return TextUtils.isEmpty(type) ? false : TYPE_SHARE.equals(type);
    }

    public void setCommentList(List<CommentItem> commentList) {
        this.commentList = commentList;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setGoodPointList(List<GoodPoint> goodPointList) {
        this.goodPointList = goodPointList;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setIsGoodPoint(String isGoodPoint) {
        this.isGoodPoint = isGoodPoint;
    }

    public void setMsgLogoUrl(String msgLogoUrl) {
        this.msgLogoUrl = msgLogoUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNews(String news) {
        this.news = news;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public void setNewsImages(List<FriendCircleImage> newsImages) {
        this.newsImages = newsImages;
    }

    public void setShareTips(String shareTips) {
        this.shareTips = shareTips;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Includes every instance field, constants aside. Lists print through their own toString, and
     * unset fields print as null.
     */
    @Override
    public String toString() {
        return "RE_NewsDetail [errorCode=" + errorCode + ", headImage=" + headImage + ", time=" + time + ", type="
                + type + ", news=" + news + ", newsId=" + newsId + ", msgUrl=" + msgUrl + ", msgLogoUrl=" + msgLogoUrl
                + ", shareTips=" + shareTips + ", name=" + name + ", newsImages=" + newsImages
                + ", commentList=" + commentList + ", isGoodPoint=" + isGoodPoint + ", goodPointList="
                + goodPointList + "]";
    }

}
