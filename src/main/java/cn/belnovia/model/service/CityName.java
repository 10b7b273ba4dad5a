package cn.belnovia.model.service;

import cn.belnovia.manager.http.CommonResponse;

/**
 * 经纬度解析（getCoordinateInfo）的返回结果
 * longcode is the area code of the place.
 */
public class CityName extends CommonResponse {
	private String province;
	private String city;
	private String district;
	private String street;
	private String streetNumber;
	private String longcode;

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}

	public void setStreetNumber(String streetNumber) {
		this.streetNumber = streetNumber;
	}

	public String getLongcode() {
		return longcode;
	}

	public void setLongcode(String longcode) {
		this.longcode = longcode;
	}
}
