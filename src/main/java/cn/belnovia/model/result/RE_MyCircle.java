/*
 * Own-circle page reply: an id, a name, a head image, a cover image, an error code and a list of
 * MyCircleModel posts, added to CommonResponse. It has the same shape as RE_FriendCircle plus id
 * and name, and its list holds a different item type.
 */
package cn.belnovia.model.result;

import cn.belnovia.manager.http.CommonResponse;
import cn.belnovia.model.contact.MyCircleModel;

import java.util.List;

public class RE_MyCircle extends CommonResponse {
	private String errorCode;
	private String coverImage;
	private String headImage;
    private String id;
    private String name;
	private List<MyCircleModel> newsList;

	public String getCoverImage() {
		return coverImage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

	public List<MyCircleModel> getNewsList() {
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

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getNewsList.
     */
    public void setNewsList(List<MyCircleModel> newsList) {
		this.newsList = newsList;
	}

}
