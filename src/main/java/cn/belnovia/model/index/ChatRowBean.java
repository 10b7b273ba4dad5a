package cn.belnovia.model.index;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;

/**
 * 最近聊天列表中的一行
 * <p>
 * A row is a contact (username is the contact's chat id) or, when isGroup() is true, a group
 * (username is the group id). atToUsers and atFromUser are set when the
 * last message is an unread mention of the user.
 * </p>
 */
public class ChatRowBean {
	private String username;
	private String nick;
	private int unreadMsgCount;
	private String avatar;
	private String signature;
	private String tempuser;
	private String accounttype;
	private EMMessage lastMessage;
	private boolean isGroup;
	private EMGroup group;
	private String atToUsers;
	private String atFromUser;

	public ChatRowBean() {
	}

	public ChatRowBean(String username, String nick, int unreadMsgCount, String avatar, String signature,
			String tempuser, String accounttype, EMMessage lastMessage, boolean isGroup) {
		this.username = username;
		this.nick = nick;
		this.unreadMsgCount = unreadMsgCount;
		this.avatar = avatar;
		this.signature = signature;
		this.tempuser = tempuser;
		this.accounttype = accounttype;
		this.lastMessage = lastMessage;
		this.isGroup = isGroup;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAccounttype() {
		return accounttype;
	}

	public void setAccounttype(String accounttype) {
		this.accounttype = accounttype;
	}

	public EMMessage getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(EMMessage lastMessage) {
		this.lastMessage = lastMessage;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public void setGroup(EMGroup group) {
		this.group = group;
	}

	public String getAtToUsers() {
		return atToUsers;
	}

	public void setAtToUsers(String atToUsers) {
		this.atToUsers = atToUsers;
	}

	public String getAtFromUser() {
		return atFromUser;
	}

	public void setAtFromUser(String atFromUser) {
		this.atFromUser = atFromUser;
	}
}
