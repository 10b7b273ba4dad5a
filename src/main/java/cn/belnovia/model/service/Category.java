package cn.belnovia.model.service;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

/**
 * 服务分类组，也是 moreCategoryList 的返回结果
 */
public class Category extends CommonResponse {
	private String title;
	private List<CategoryList> categoryList;

	public Category() {
	}

	public Category(String title, List<CategoryList> categoryList) {
		this.title = title;
		this.categoryList = categoryList;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<CategoryList> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<CategoryList> categoryList) {
		this.categoryList = categoryList;
	}
}
