// Stand-in for the Easemob chat SDK's EMGroup: an in-memory chat group (id, name, owner, members,
// the members who block its messages). Its contact user name is the group id.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMGroup extends EMContact {

	String owner;
	final List<String> members = new ArrayList<String>();
	final Set<String> blockedBy = new HashSet<String>();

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

	/** Whether the signed-in user blocks this group's messages. */
	public synchronized boolean getMsgBlocked() {
		return blockedBy.contains(EMChatManager.getInstance().getCurrentUser());
	}
}
