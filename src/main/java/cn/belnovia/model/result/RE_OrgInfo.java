/*
 * CommonResponse subtype wrapping one OrgInfo object, stored and returned as is and null until
 * setOrgInfo runs.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.service.OrgInfo;

public class RE_OrgInfo extends CommonResponse {
    private OrgInfo orgInfo;

    public OrgInfo getOrgInfo() {
        return orgInfo;
    }

    public void setOrgInfo(OrgInfo orgInfo) {
        this.orgInfo = orgInfo;
    }
}
