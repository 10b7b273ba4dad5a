/*
 * Holds a list of string entries together with a page count. The two are set separately and are
 * never checked against each other.
 */
package cn.belnovia.model;

import java.util.List;

/**
 * vcg返回的实体
 */
public class VCGData {

	private List<String> data;
	private int pageCount;

	public List<String> getData() {
		return data;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setData(List<String> data) {
		this.data = data;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
