/*
 * CommonResponse subclass carrying two point figures, score and scoreSpend, as strings; callers
 * must parse them before doing arithmetic.
 */
package cn.belnovia.model.settings;

import cn.belnovia.manager.http.CommonResponse;

public class PointsResult extends CommonResponse {
	private String score;// 积分
	private String scoreSpend;// 消费积分

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScoreSpend() {
		return scoreSpend;
	}

	public void setScoreSpend(String scoreSpend) {
		this.scoreSpend = scoreSpend;
	}

}
