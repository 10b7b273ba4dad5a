/*
 * CommonResponse subclass carrying CommendResp items under the field spelled reponses, with a
 * matching getter and setter.
 */
package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class REReplyList extends CommonResponse {
	private List<CommendResp> reponses;

	public List<CommendResp> getReponses() {
		return reponses;
	}

	public void setReponses(List<CommendResp> reponses) {
		this.reponses = reponses;
	}
}
