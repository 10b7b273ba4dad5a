package cn.belnovia.model;

/**
 * 地区（省、市、县）
 * One row of the area table: areaId is the region's longcode, areaName its display name.
 */
public class Area {
	private String areaId;
	private String areaName;

	public Area(String areaId, String areaName) {
		this.areaId = areaId;
		this.areaName = areaName;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}
}
