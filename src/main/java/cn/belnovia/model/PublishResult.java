/*
 * Result of a publish request. It extends CommonResponse with two string fields: a flag marking
 * asynchronous ("true") or synchronous ("false") publishing, and a category id.
 */
package cn.belnovia.model;

import cn.belnovia.manager.http.CommonResponse;

/**
 * 
 * @ClassName: PublishResult
 * @Description: 发布信息返回结果
 * 
 */
public class PublishResult extends CommonResponse {
	private String asyncFlag;// true---异步发布；false---同步发布
	private String sdid;// 各分类id

	public String getAsyncFlag() {
		return asyncFlag;
	}

	public void setAsyncFlag(String asyncFlag) {
		this.asyncFlag = asyncFlag;
	}

	public String getSdid() {
		return sdid;
	}

	public void setSdid(String sdid) {
		this.sdid = sdid;
	}

}
