package cn.belnovia.model;

/**
 * 朋友圈图片
 */
public class FriendCircleImage {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
