/*
 * CommonResponse subclass that carries SupplyNeed entries in supplyDemandList; the list is null
 * until the setter is called.
 */
package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RESupplyNeedList extends CommonResponse {
	private List<SupplyNeed> supplyDemandList;

	public List<SupplyNeed> getSupplyDemandList() {
		return supplyDemandList;
	}

	public void setSupplyDemandList(List<SupplyNeed> supplyDemandList) {
		this.supplyDemandList = supplyDemandList;
	}

}
