/*
 * Reply to a comment request: an error code, the news and comment ids, and the list of comments,
 * added to CommonResponse. It declares its own reason and result fields and overrides the matching
 * CommonResponse accessors to read and write them.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.contact.CommentItem;

import java.util.List;

public class RE_Comment extends CommonResponse {
	private String errorCode;
	private String newsId;
	private String commentId;
	private List<CommentItem> commentList;

	public String getCommentId() {
		return commentId;
	}

	public List<CommentItem> getCommentList() {
		return commentList;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getNewsId() {
		return newsId;
	}

    /**
     * Backing fields for the four overridden accessors below, so a caller holding this object as a
     * CommonResponse gets reason and result from these fields through dynamic dispatch.
     */
    private String reason;
    private boolean result;

    @Override
    public String getReason() {
        return reason;
    }

    @Override
    public boolean isResult() {
        return result;
    }

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public void setCommentList(List<CommentItem> commentList) {
		this.commentList = commentList;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

    @Override
    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public void setResult(boolean result) {
        this.result = result;
    }
}
