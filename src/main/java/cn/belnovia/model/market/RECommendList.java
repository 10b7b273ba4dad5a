/*
 * Response body that extends CommonResponse with a list of CommendResp items held in
 * sysRecommends.
 */
package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RECommendList extends CommonResponse {
	private List<CommendResp> sysRecommends;

	public List<CommendResp> getSysRecommends() {
		return sysRecommends;
	}

	public void setSysRecommends(List<CommendResp> sysRecommends) {
		this.sysRecommends = sysRecommends;
	}
}
