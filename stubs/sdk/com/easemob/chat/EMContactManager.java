// Stand-in for the Easemob chat SDK's EMContactManager: each account's blacklist, kept in memory
// (the signed-in account's is used). Messages from a user the receiver blacklisted are not
// delivered (EMChatManager.deliverIncomingMessage).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Blacklists a user; both = also stop the own messages reaching them (kept as one list here). */
	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		blackList().add(username);
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList().remove(username);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList());
	}

	synchronized boolean isBlocked(String username) {
		return blackList().contains(username);
	}

	/** The signed-in account's blacklist. */
	private Set<String> blackList() {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (!blackLists.containsKey(user)) {
			blackLists.put(user, new LinkedHashSet<String>());
		}
		return blackLists.get(user);
	}
}
