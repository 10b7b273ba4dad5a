package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

/**
 * 语音分析（voiceAnalysis）的返回结果
 * data holds the keywords; the first one is searched.
 */
public class RE_VoiceAnalysis extends CommonResponse {
	private List<String> data;

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
