package cn.belnovia.model.contact;

import android.text.TextUtils;

/**
 * 朋友圈评论
 * id is the commenter's account; atTo is the name of the user the comment answers.
 * getShowName gives the caller's remark for the commenter when there is one, else the name.
 */
public class CommentItem {
	private String commentId;
	private String id;
	private String name;
	private String remark;
	private String headImage;
	private String comment;
	private String time;
	private String atTo;

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAtTo() {
		return atTo;
	}

	public void setAtTo(String atTo) {
		this.atTo = atTo;
	}

	public String getShowName() {
		return TextUtils.isEmpty(remark) ? name : remark;
	}
}
