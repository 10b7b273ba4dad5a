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

	public City(String id, String cityName, String level, String longCode, String lat, String lon) {
		this.id = id;
		this.cityName = cityName;
		this.level = level;
		this.longCode = longCode;
		this.lat = lat;
		this.lon = lon;
	}

	public String getCityName() {
		return cityName;
	}

	public String getLongCode() {
		return longCode;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
