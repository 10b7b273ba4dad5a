/*
 * CommonResponse subclass carrying a list of CommendResp items in the reps field.
 */
package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RERespList extends CommonResponse {
	private List<CommendResp> reps;

	public List<CommendResp> getReps() {
		return reps;
	}

	public void setReps(List<CommendResp> reps) {
		this.reps = reps;
	}
}
