/*
 * CommonResponse subclass with two separate CommendResp lists, reps and sysRecommends, each read
 * and written through its own accessor pair; neither is initialised, so both stay null until set.
 */
package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RESupplyNeedDetails extends CommonResponse {

	private List<CommendResp> reps;
   private List<CommendResp> sysRecommends;
   public List<CommendResp> getSysRecommends() {
	return sysRecommends;
}

public void setSysRecommends(List<CommendResp> sysRecommends) {
	this.sysRecommends = sysRecommends;
}

	public List<CommendResp> getReps() {
		return reps;
	}

	public void setReps(List<CommendResp> reps) {
		this.reps = reps;
	}
	
	

}
