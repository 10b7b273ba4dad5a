package cn.belnovia.model.settings;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

/**
 * 积分记录（searchScoreList）的返回结果
 */
public class RE_ScoreList extends CommonResponse {
	private List<ScoreInfo> scoreList;

	public List<ScoreInfo> getScoreList() {
		return scoreList;
	}

	public void setScoreList(List<ScoreInfo> scoreList) {
		this.scoreList = scoreList;
	}
}
