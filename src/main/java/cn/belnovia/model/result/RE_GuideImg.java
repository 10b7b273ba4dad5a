/*
 * CommonResponse subtype holding a list of GuideImg entries in data, returned by reference and
 * null until set.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.GuideImg;

import java.util.List;

public class RE_GuideImg extends CommonResponse {
	private List<GuideImg> data;

	public List<GuideImg> getData() {
		return data;
	}

	public void setData(List<GuideImg> data) {
		this.data = data;
	}
}
