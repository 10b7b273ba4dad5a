package cn.belnovia.model;

/**
 * 城市
 * One row of the city table. longCode is the region code, lat and lon the city's coordinates.
 */
public class City {
	private String id;
	private String cityName;
	private String level;
	private String longCode;
	private String lat;
	private String lon;

	public City() {
	}

	public City(String id, String cityName, String level, String longCode, String lat, String lon) {
		this.id = id;
		this.cityName = cityName;
		this.level = level;
		this.longCode = longCode;
		this.lat = lat;
		this.lon = lon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLongCode() {
		return longCode;
	}

	public void setLongCode(String longCode) {
		this.longCode = longCode;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}
}
