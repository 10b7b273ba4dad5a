/*
 * A plain data record whose fields are stored and returned unchanged by paired accessors, with no
 * validation or conversion. Prices are kept as strings, so any arithmetic or comparison on them
 * must parse them first.
 */
package cn.belnovia.model.service;

/**
 * 团购
 */
public class Tuan {
	private String img;
	private String name;
	private String nowPrice;
	private String price;
	private String salesInfo;
	/**
	 * Boxed Integer, so it stays null until set; unboxing getSellsCount into an int before then
	 * throws NullPointerException.
	 */
	private Integer sellsCount;
	private String url;
	
	public String getImg() {
		return img;
	}
	public String getName() {
		return name;
	}
	public String getNowPrice() {
		return nowPrice;
	}
	public String getPrice() {
		return price;
	}
	public String getSalesInfo() {
		return salesInfo;
	}
	public Integer getSellsCount() {
		return sellsCount;
	}
	public String getUrl() {
		return url;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNowPrice(String nowPrice) {
		this.nowPrice = nowPrice;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setSalesInfo(String salesInfo) {
		this.salesInfo = salesInfo;
	}
	public void setSellsCount(Integer sellsCount) {
		this.sellsCount = sellsCount;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
