package cn.belnovia.model.settings;

/**
 * 积分记录
 */
public class ScoreInfo {
	private String time;
	private String score;
	private String reason;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
