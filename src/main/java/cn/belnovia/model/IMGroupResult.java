/*
 * Server response that carries a list of chat group status entries in data, next to the
 * CommonResponse fields.
 */
package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.index.IMGroupStatus;

import java.util.List;

public class IMGroupResult extends CommonResponse{

    private List<IMGroupStatus> data;

    public List<IMGroupStatus> getData() {
        return data;
    }

    public void setData(List<IMGroupStatus> data) {
        this.data = data;
    }
}
