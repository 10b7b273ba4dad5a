/*
 * Pairs a drawable image resource id with a description text for one menu entry. Both values are
 * given in the constructor and can be replaced later.
 */
package cn.belnovia.model;

public class MenuVcgData {

	private int ImageResId;
	private String desc;
	
	public MenuVcgData(int ImageResId,String desc){
		this.ImageResId = ImageResId;
		this.desc = desc;
		
	}
	
	public String getDesc() {
		return desc;
	}
	public int getImageResId() {
		return ImageResId;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setImageResId(int imageResId) {
		ImageResId = imageResId;
	}
	@Override
	public String toString() {
		return "ata [ImageResId=" + ImageResId + ", desc=" + desc + "]";
	}
	
}
