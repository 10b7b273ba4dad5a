/*
 * Serializable record of one circle-news message. It holds a type, a time, the friend-circle post
 * and the comment or like it refers to, plus flat string copies of the sender, comment and post
 * details. Every member is a plain getter or setter over its own field, with no checks or derived
 * values. Because FriendCircle and CommentItem are held as non-transient fields, those types must
 * also be Serializable for Java serialization of this object to succeed.
 */
package cn.belnovia.model.news;

import cn.belnovia.model.contact.CommentItem;
import cn.belnovia.model.contact.FriendCircle;

import java.io.Serializable;

public class CricleNewsResponse implements Serializable {
    /**
     * Fixed stream id: changing it makes instances serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -686827097033140094L;
    /**
     * 消息的类型
     */
    private String type;
    /**
     * 消息发出的时间
     */
    private String time;
    /**
     * 一个朋友圈的消息
     */
    private FriendCircle friendMsg;
    /**
     * 该新消息的评论或者点赞内容
     */
    private CommentItem commentContent;
    /**
     * Numeric time kept beside the string time field; they are set separately, and nothing here
     * keeps the two in step.
     */
    private long timestamp;
    /**
     * 是否已读
     */
    private String unRead;

    /**消息ID*/
    private String id;
    /**发送人姓名*/
    private String name;
    /**发送人头像*/
    private String headImage;
    /**留言内容*/
    private String commentString;
    /**动态内容*/
    private String friendMsgString;
    /**动态ID*/
    private String msgId;
    /**评论人ID*/
    private String memberId;

    public CommentItem getCommentContent() {
        return commentContent;
    }

    public String getCommentString() {
        return commentString;
    }

    public FriendCircle getFriendMsg() {
        return friendMsg;
    }

    public String getFriendMsgString() {
        return friendMsgString;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getId() {
        return id;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public String getUnRead() {
        return unRead;
    }

    public void setCommentContent(CommentItem commentContent) {
        this.commentContent = commentContent;
    }

    public void setCommentString(String commentString) {
        this.commentString = commentString;
    }

    public void setFriendMsg(FriendCircle friendMsg) {
        this.friendMsg = friendMsg;
    }

    public void setFriendMsgString(String friendMsgString) {
        this.friendMsgString = friendMsgString;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnRead(String unRead) {
        this.unRead = unRead;
    }

    /**
     * Prints only id, name, headImage, type, time, friendMsg and commentContent. It leaves out
     * timestamp, unRead, commentString, friendMsgString, msgId and memberId, and nested objects
     * print through their own toString, or as null.
     */
    @Override
    public String toString() {
        return "CricleNewsResponse [id=" + id + ", name=" + name + ", headImage=" + headImage + ", type=" + type
                + ", time=" + time + ", friendMsg=" + friendMsg + ", commentContent=" + commentContent + "]";
    }

}
