/*
 * Friend-circle page reply: an error code, a cover image, a head image and the list of
 * FriendCircle posts, added to CommonResponse. The list is stored and returned by reference, so
 * callers share one list object, and it is null if never set.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.contact.FriendCircle;

import java.util.List;

public class RE_FriendCircle extends CommonResponse {

    /**
     * Fixed stream id used when this class is serialized; changing it breaks reading of instances
     * written before.
     */
    private static final long serialVersionUID = -847653234072834264L;

    private String errorCode;
	private String coverImage;
	private String headImage;
	private List<FriendCircle> newsList;

	public String getCoverImage() {
		return coverImage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getHeadImage() {
		return headImage;
	}

	public List<FriendCircle> getNewsList() {
		return newsList;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public void setNewsList(List<FriendCircle> newsList) {
		this.newsList = newsList;
	}

}
