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

	public Region() {
	}

	public Region(String id, String parentId, String name, String pinyin) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.pinyin = pinyin;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	@Override
	public String toString() {
		return name;
	}
}
