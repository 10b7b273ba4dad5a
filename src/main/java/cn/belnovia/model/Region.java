package cn.belnovia.model;

/**
 * 省市区
 * One row of the region table; the wheel shows toString(), the name.
 */
public class Region {
	private String id;
	private String parentId;
	private String name;
	private String pinyin;

	public Region(String id, String parentId, String name, String pinyin) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.pinyin = pinyin;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
