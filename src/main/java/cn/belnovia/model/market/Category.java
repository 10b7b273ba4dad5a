package cn.belnovia.model.market;

import java.util.List;

/**
 * 供求分类
 * childCategory holds the sub-categories, in the same shape.
 */
public class Category {
	private String id;
	private String title;
	private List<Category> childCategory;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<Category> getChildCategory() {
		return childCategory;
	}

	public void setChildCategory(List<Category> childCategory) {
		this.childCategory = childCategory;
	}
}
