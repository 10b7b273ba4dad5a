/*
 * Serializable holder for a region id and its province, city and district names, with two ways to
 * render them as a label. getSimple picks the most specific level that is not "不限", adding the
 * parent name when that level is a generic placeholder. getFull joins the levels from province
 * down, stopping at a "不限" district.
 */
package cn.belnovia.model.market;

import java.io.Serializable;

public class GeoRegion implements Serializable{
	
	private String regionId;
	private String province;
	private String city;
	private String district;
	
	public GeoRegion(){
		
	}
	
	public GeoRegion(String regionId, String province, String city, String district){
		super();
		this.regionId = regionId;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public String getRegionId() {
		// The id "100000" is reported as an empty string; any other value, including null, is
		// returned unchanged.
		return "100000".equals(regionId) ? "" :regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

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
	
	/**
	 * Example: district "不限", city "市辖区" and province P give "P 市辖区"; a district D other than "不限"
	 * or "市辖区" gives just D.
	 */
	public String getSimple(){
		String tmp;
		if("不限".equals(getDistrict())){
			if("不限".equals(getCity())){
				if("全国".equals(getProvince()))
					tmp = "全国";
				else
					tmp = getProvince();
			}else{
				
				if("县".equals(getCity()) || "省直辖行政单位".equals(getCity()) || "市辖区".equals(getCity()))
					tmp = getProvince()+" "+getCity();
				else 
					tmp = getCity();
			}
			
		}else{
			if("市辖区".equals(getDistrict()))
				tmp = getCity()+" "+getDistrict();
			else 
				tmp = getDistrict();  
			
		}
		return tmp;
	}
	
	public String getFull(){
		String tmp;
		// When the district is not "不限", all three parts are joined even if the city is "不限".
		if("不限".equals(getCity()) && "不限".equals(getDistrict())){
			tmp = getProvince();
		}else{
			if("不限".equals(getDistrict())){
				tmp = getProvince()+" "+getCity();
			}else{
				tmp = getProvince()+" "+getCity()+" "+getDistrict();
			}
		}
		return tmp;
		
	}

}
