package cn.belnovia.model.index;

/**
 * 群聊中@我的消息
 * fromId is the group, fromName and fromHead the sender's nick and head image.
 */
public class AtMsg {
	private String fromId;
	private String fromName;
	private String fromHead;
	private String msgId;
	private String msg;

	public AtMsg(String fromId, String fromName, String fromHead, String msgId, String msg) {
		this.fromId = fromId;
		this.fromName = fromName;
		this.fromHead = fromHead;
		this.msgId = msgId;
		this.msg = msg;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public String getFromHead() {
		return fromHead;
	}

	public void setFromHead(String fromHead) {
		this.fromHead = fromHead;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
