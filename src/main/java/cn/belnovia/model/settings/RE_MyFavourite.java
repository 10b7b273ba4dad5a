/*
 * CommonResponse subclass holding MyFavourite entries; its accessors use the concrete ArrayList
 * type rather than List.
 */
package cn.belnovia.model.settings;

import cn.belnovia.manager.http.CommonResponse;

import java.util.ArrayList;

public class RE_MyFavourite extends CommonResponse {
	private ArrayList<MyFavourite> list;

	public ArrayList<MyFavourite> getList() {
		return list;
	}

	public void setList(ArrayList<MyFavourite> list) {
		this.list = list;
	}
}
