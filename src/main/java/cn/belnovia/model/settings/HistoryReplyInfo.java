package cn.belnovia.model.settings;

/**
 * 历史回复
 */
public class HistoryReplyInfo {
	private String replyContent;
	private String replyTime;

	public String getReplyContent() {
		return replyContent;
	}

	public void setReplyContent(String replyContent) {
		this.replyContent = replyContent;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String replyTime) {
		this.replyTime = replyTime;
	}
}
