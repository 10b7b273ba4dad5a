package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

/**
 * 供求分类（getCategoryTag）的返回结果
 */
public class RECategory extends CommonResponse {
	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
}
