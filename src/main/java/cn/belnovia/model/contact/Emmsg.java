package cn.belnovia.model.contact;

/**
 * Plain holder for one chat message record. The int fields carry the codes given in their
 * comments, such as msgdir 1 for sent and 0 for received.
 */
public class Emmsg {
	/**
	 * 消息ID
	 */
	private String msgid;
	/**
	 * 时间戳
	 */
	private long msgtime;
	/**
	 * int 消息方向。 1 是发送的消息，0是接收的消息
	 */
	private int msgdir;
	/**
	 * 是否已收到应答。 0，未收到应答1，已收到应答。
	 */
	private int isacked;
	/**
	 * 投递状态。0，表未投递到对端1，表已投递到对端。 如果为1，则不用再重发
	 */
	private int status;
	/**
	 * 消息体
	 */
	private String msgbody;
	/**
	 * 聊天对象账号
	 */
	private String participant;

	/**
	 * @return the msgid
	 */
	public String getMsgid() {
		return msgid;
	}

	/**
	 * @param msgid
	 *            the msgid to set
	 */
	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	/**
	 * @return the msgtime
	 */
	public long getMsgtime() {
		return msgtime;
	}

	/**
	 * @param msgtime
	 *            the msgtime to set
	 */
	public void setMsgtime(long msgtime) {
		this.msgtime = msgtime;
	}

	/**
	 * @return the msgdir
	 */
	public int getMsgdir() {
		return msgdir;
	}

	/**
	 * @param msgdir
	 *            the msgdir to set
	 */
	public void setMsgdir(int msgdir) {
		this.msgdir = msgdir;
	}

	/**
	 * @return the isacked
	 */
	public int getIsacked() {
		return isacked;
	}

	/**
	 * @param isacked
	 *            the isacked to set
	 */
	public void setIsacked(int isacked) {
		this.isacked = isacked;
	}

	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * @return the participant
	 */
	public String getParticipant() {
		return participant;
	}

	/**
	 * @param participant
	 *            the participant to set
	 */
	public void setParticipant(String participant) {
		this.participant = participant;
	}

	/**
	 * @return the msgbody
	 */
	public String getMsgbody() {
		return msgbody;
	}

	/**
	 * @param msgbody
	 *            the msgbody to set
	 */
	public void setMsgbody(String msgbody) {
		this.msgbody = msgbody;
	}

}
