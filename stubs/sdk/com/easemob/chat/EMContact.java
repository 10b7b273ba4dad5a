// Stand-in for the Easemob chat SDK's EMContact: a chat user name with a display nick (groups and
// the app's GroupInfo extend it).
package com.easemob.chat;

public class EMContact {

	protected String username;
	protected String nick;

	public EMContact() {
	}

	public EMContact(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
