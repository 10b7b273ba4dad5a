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
}
