/*
 * Holds two public lists of FindPublicNumBean, local and hot, which callers read and assign
 * directly because there are no accessors.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.FindPublicNumBean;

import java.util.List;

/**
 * 为您推荐公共号的实体类
 */
public class RE_PublicNumOfAdvice extends CommonResponse{

    public List<FindPublicNumBean> local;
    public List<FindPublicNumBean> hot;
}
