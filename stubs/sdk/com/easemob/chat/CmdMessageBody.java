// Stand-in for the Easemob chat SDK's CmdMessageBody: the action name of a CMD (pass-through)
// message; the data travels in the message attributes.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
