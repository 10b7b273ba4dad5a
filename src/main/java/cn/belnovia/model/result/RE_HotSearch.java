package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

/**
 * 热词（hotWordSearch）的返回结果
 */
public class RE_HotSearch extends CommonResponse {
	private List<String> data;

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
	}
}
