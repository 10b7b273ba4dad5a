// Stand-in for the Easemob chat SDK's EMContactManager: the blacklist, kept in memory. Messages
// from a blacklisted user are not delivered (EMChatManager.deliverIncomingMessage).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private final Set<String> blackList = new LinkedHashSet<String>();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** Blacklists a user; both = also stop the own messages reaching them (kept as one list here). */
	public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
		blackList.add(username);
	}

	public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
		blackList.remove(username);
	}

	public synchronized List<String> getBlackListUsernames() {
		return new ArrayList<String>(blackList);
	}

	synchronized boolean isBlocked(String username) {
		return blackList.contains(username);
	}
}
