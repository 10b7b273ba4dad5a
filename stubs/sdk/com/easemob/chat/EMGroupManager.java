// Stand-in for the Easemob chat SDK's EMGroupManager: chat groups kept in memory for the process
// ("from server" reads the same store); each user sees the groups they are a member of. Group
// change listeners are kept.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long lastGroupId;

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}

	/** The signed-in user's groups. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> mine = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (isMember(group)) {
				mine.add(group);
			}
		}
		return mine;
	}

	public synchronized List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return getAllGroups();
	}

	/** One of the signed-in user's groups, else null. */
	public synchronized EMGroup getGroup(String groupId) {
		EMGroup group = groups.get(groupId);
		return group != null && isMember(group) ? group : null;
	}

	public synchronized EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		return existingGroup(groupId);
	}

	public synchronized void createOrUpdateLocalGroup(EMGroup group) {
		groups.put(group.getGroupId(), group);
	}

	/** Creates a group owned by the signed-in user, with the given members. */
	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members,
			boolean allowInvites, int maxUsers) throws EaseMobException {
		long id = Math.max(System.currentTimeMillis(), lastGroupId + 1);
		lastGroupId = id;
		EMGroup group = new EMGroup(String.valueOf(id));
		group.setNick(groupName);
		group.owner = EMChatManager.getInstance().getCurrentUser();
		group.members.add(group.owner);
		addMembers(group, members);
		groups.put(group.getGroupId(), group);
		return group;
	}

	public synchronized void addUsersToGroup(String groupId, String[] newMembers) throws EaseMobException {
		addMembers(existingGroup(groupId), newMembers);
	}

	/** A member's invitation: the invited users join the group. */
	public synchronized void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws EaseMobException {
		addMembers(existingGroup(groupId), beInvitedUsernames);
	}

	public synchronized void removeUserFromGroup(String groupId, String username) throws EaseMobException {
		EMGroup group = existingGroup(groupId);
		synchronized (group) {
			group.members.remove(username);
		}
	}

	/** The signed-in user leaves the group; it is no longer among the user's groups. */
	public synchronized void exitFromGroup(String groupId) throws EaseMobException {
		EMGroup group = existingGroup(groupId);
		synchronized (group) {
			group.members.remove(EMChatManager.getInstance().getCurrentUser());
		}
	}

	/** The owner dissolves the group. */
	public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
		existingGroup(groupId);
		groups.remove(groupId);
	}

	public synchronized void changeGroupName(String groupId, String groupName) throws EaseMobException {
		existingGroup(groupId).setNick(groupName);
	}

	/** The signed-in user stops receiving the group's messages. */
	public synchronized void blockGroupMessage(String groupId) throws EaseMobException {
		existingGroup(groupId).blockedBy.add(EMChatManager.getInstance().getCurrentUser());
	}

	public synchronized void unblockGroupMessage(String groupId) throws EaseMobException {
		existingGroup(groupId).blockedBy.remove(EMChatManager.getInstance().getCurrentUser());
	}

	/** No other user can cause a group event here, so the listener is never called. */
	public synchronized void addGroupChangeListener(GroupChangeListener listener) {
	}

	private boolean isMember(EMGroup group) {
		synchronized (group) {
			return group.members.contains(EMChatManager.getInstance().getCurrentUser());
		}
	}

	private EMGroup existingGroup(String groupId) throws EaseMobException {
		EMGroup group = getGroup(groupId);
		if (group == null) {
			throw new EaseMobException("group " + groupId + " not found");
		}
		return group;
	}

	private void addMembers(EMGroup group, String[] newMembers) {
		synchronized (group) {
			for (String member : Arrays.asList(newMembers)) {
				if (!group.members.contains(member)) {
					group.members.add(member);
				}
			}
		}
	}
}
