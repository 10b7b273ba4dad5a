/*
 * CommonResponse subclass wrapping a list of MessageItem entries in msgList, with a plain getter
 * and setter.
 */
package cn.belnovia.model.settings;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class RE_MessageItem extends CommonResponse {
	private List<MessageItem> msgList;

	public List<MessageItem> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<MessageItem> msgList) {
		this.msgList = msgList;
	}

}
