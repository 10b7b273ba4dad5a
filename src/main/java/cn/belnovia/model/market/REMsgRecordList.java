/*
 * CommonResponse subclass carrying a list of ChatMsgRecord entries in the chats field.
 */
package cn.belnovia.model.market;

import cn.belnovia.manager.http.CommonResponse;

import java.util.List;

public class REMsgRecordList extends CommonResponse {
	private List<ChatMsgRecord> chats;

	public List<ChatMsgRecord> getChats() {
		return chats;
	}

	public void setChats(List<ChatMsgRecord> chats) {
		this.chats = chats;
	}
}
