package cn.belnovia.model.market;

import java.io.Serializable;

/**
 * 经纬度
 * Both values are kept as text, as the location service gives them.
 */
public class LatLon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String lat;
	private String lon;

	public LatLon() {
	}

	public LatLon(String lat, String lon) {
		this.lat = lat;
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}
}
