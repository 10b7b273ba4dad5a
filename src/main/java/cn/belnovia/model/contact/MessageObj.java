package cn.belnovia.model.contact;

import java.util.List;

/**
 * 公众号消息
 * type: "1" text, "2" several articles, "3" one article or image; childList holds the articles.
 */
public class MessageObj {
	private String id;
	private String time;
	private String type;
	private List<MsgObj> childList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<MsgObj> getChildList() {
		return childList;
	}

	public void setChildList(List<MsgObj> childList) {
		this.childList = childList;
	}
}
