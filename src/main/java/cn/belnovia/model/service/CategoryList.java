package cn.belnovia.model.service;

/**
 * 服务分类
 * resource is the drawable shown for a built-in category (-2 for none); logo is the image URL of a
 * category from the server.
 */
public class CategoryList {
	private String id;
	private String title;
	private String logo;
	private int resource;

	public CategoryList() {
	}

	public CategoryList(String id, String title, int resource) {
		this.id = id;
		this.title = title;
		this.resource = resource;
	}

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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getResource() {
		return resource;
	}

	public void setResource(int resource) {
		this.resource = resource;
	}
}
