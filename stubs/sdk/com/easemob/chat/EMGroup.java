// Stand-in for the Easemob chat SDK's EMGroup: an in-memory chat group (id, name, owner, members,
// message block flag). Its contact user name is the group id.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup extends EMContact {

	String description;
	String owner;
	final List<String> members = new ArrayList<String>();
	boolean msgBlocked;
	boolean allowInvites;
	int maxUsers;

	EMGroup(String groupId) {
		super(groupId);
	}

	public String getGroupId() {
		return username;
	}

	public String getGroupName() {
		return nick;
	}

	public String getOwner() {
		return owner;
	}

	/** The member user names, the owner included (a copy). */
	public synchronized List<String> getMembers() {
		return new ArrayList<String>(members);
	}

	public synchronized int getAffiliationsCount() {
		return members.size();
	}

	public boolean getMsgBlocked() {
		return msgBlocked;
	}
}
