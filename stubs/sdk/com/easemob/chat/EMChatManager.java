// Stand-in for the Easemob chat SDK's EMChatManager: in-memory, per process. Any user name and
// password sign in; each signed-in user has own conversations, keyed by user name or group id;
// sending stores the message in its conversation (command messages are not stored), marks it
// sent and calls back at once; the receiver (the user, or each other member of the group) gets a
// copy of its own: the signed-in account at once, any other kept until it next signs in and the
// app says it is ready (EMChat.setAppInited), as the service hands over what came while offline.
// deliverIncomingMessage hands in a message as the server would (also for a test), and
// fireConnectionConflict tells the connection listeners the account signed in elsewhere.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private volatile String currentUser;
	private volatile boolean connected;
	private final Map<String, Hashtable<String, EMConversation>> conversationsByUser = new ConcurrentHashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, EMMessage> messages = new ConcurrentHashMap<String, EMMessage>();
	/** The messages kept for accounts that are not signed in, by user name. */
	private final Map<String, List<EMMessage>> kept = new HashMap<String, List<EMMessage>>();
	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
	private final List<EMConnectionListener> emConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	void signIn(String username) {
		currentUser = username;
		connected = true;
	}

	/** Signs in any user and password, then calls back onSuccess on the calling thread. */
	public void login(String username, String password, EMCallBack callback) {
		EMChat.getInstance().setUserName(username);
		EMChat.getInstance().setPassword(password);
		signIn(username);
		callback.onSuccess();
	}

	public void logout() {
		currentUser = null;
		connected = false;
		EMChat.getInstance().setPassword(null);
	}

	public void logout(EMCallBack callback) {
		logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public boolean isConnected() {
		return currentUser != null && connected;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(ConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		emConnectionListeners.add(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg." + packageName();
	}

	public void loadAllConversations() {
	}

	/** The conversations by user name or group id: the SDK's own table, as the SDK answers it. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return conversations();
	}

	/** The conversation with a user or group, made empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation conversation = conversations().get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			conversations().put(username, conversation);
		}
		return conversation;
	}

	public boolean deleteConversation(String username) {
		EMConversation conversation = conversations().remove(username);
		if (conversation == null) {
			return false;
		}
		for (EMMessage message : conversation.getAllMessages()) {
			messages.remove(message.getMsgId());
		}
		return true;
	}

	public boolean clearConversation(String username) {
		EMConversation conversation = conversations().get(username);
		if (conversation == null) {
			return false;
		}
		for (EMMessage message : conversation.getAllMessages()) {
			messages.remove(message.getMsgId());
		}
		conversation.clear();
		return true;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public EMMessage getMessage(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	void indexMessage(EMMessage message) {
		messages.put(message.getMsgId(), message);
	}

	void unindexMessage(String msgId) {
		messages.remove(msgId);
	}

	/** Stores the message in its conversation. */
	public void saveMessage(EMMessage message) {
		getConversation(message.conversationId()).addMessage(message);
	}

	/** Stores a message made elsewhere; addToConversation false only makes it findable by id. */
	public void importMessage(EMMessage message, boolean addToConversation) {
		if (addToConversation) {
			saveMessage(message);
		} else {
			indexMessage(message);
		}
	}

	/**
	 * Sends a message: a chat message is stored in its conversation; the message is marked sent,
	 * each receiver's copy is delivered or kept, and the callback's onSuccess runs on the calling
	 * thread.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.status = EMMessage.Status.INPROGRESS;
		if (message.getType() == EMMessage.Type.CMD) {
			indexMessage(message);
		} else {
			saveMessage(message);
		}
		message.status = EMMessage.Status.SUCCESS;
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			if (group != null) {
				receivers.addAll(group.getMembers());
			}
			receivers.remove(currentUser);
		} else {
			receivers.add(message.getTo());
		}
		for (String receiver : receivers) {
			if (receiver.equals(currentUser)) {
				deliverIncomingMessage(message.receiverCopy());
				continue;
			}
			synchronized (kept) {
				if (!kept.containsKey(receiver)) {
					kept.put(receiver, new ArrayList<EMMessage>());
				}
				kept.get(receiver).add(message.receiverCopy());
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Hands in, in order, what was kept for the signed-in account. */
	void handInKept() {
		List<EMMessage> mine;
		synchronized (kept) {
			mine = kept.remove(currentUser);
		}
		if (mine != null) {
			handIn(mine);
		}
	}

	/**
	 * Hands in the first message on the main thread, and the rest after it: the app's receivers
	 * take each ordered broadcast before the next goes out, as Android sends them in turn.
	 */
	private void handIn(final List<EMMessage> rest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				deliverIncomingMessage(rest.remove(0));
				if (!rest.isEmpty()) {
					handIn(rest);
				}
			}
		});
	}

	/**
	 * Hands in a received message as the server would (a test may too). A chat message is stored
	 * in its conversation (unread + 1), the new-message broadcast goes out as an ordered broadcast
	 * with the extras "msgid", "from" and "type" (the message type's ordinal), and a notification
	 * is shown as the chat options say (EMNotifier). A command message is not stored: its
	 * broadcast carries "msgid", "from", "type" and the message itself as "message". Messages from
	 * a blacklisted user, and group messages of a blocked group, are dropped.
	 */
	public void deliverIncomingMessage(EMMessage message) {
		message.direct = EMMessage.Direct.RECEIVE;
		if (message.getChatType() == EMMessage.ChatType.Chat
				&& EMContactManager.getInstance().isBlocked(message.getFrom())) {
			return;
		}
		if (message.getChatType() == EMMessage.ChatType.GroupChat) {
			EMGroup group = EMGroupManager.getInstance().getGroup(message.getTo());
			if (group != null && group.getMsgBlocked()) {
				return;
			}
		}
		boolean cmd = message.getType() == EMMessage.Type.CMD;
		Intent intent = new Intent(cmd ? getCmdMessageBroadcastAction() : getNewMessageBroadcastAction());
		if (cmd) {
			indexMessage(message);
			intent.putExtra("message", message);
		} else {
			message.unread = true;
			saveMessage(message);
		}
		intent.putExtra("msgid", message.getMsgId());
		intent.putExtra("from", message.getFrom());
		intent.putExtra("type", message.getType().ordinal());
		Context context = EMChat.getInstance().getAppContext();
		if (context != null) {
			context.sendOrderedBroadcast(intent, null);
			if (!cmd) {
				EMNotifier.getInstance(context).notifyNewMessage(message);
			}
		}
	}

	/**
	 * Test entry point: the account signed in on another device. The connection drops and every
	 * connection listener hears it ("conflict", error -1014).
	 */
	public void fireConnectionConflict() {
		connected = false;
		for (ConnectionListener listener : connectionListeners) {
			listener.onDisConnected("conflict");
		}
		for (EMConnectionListener listener : emConnectionListeners) {
			listener.onDisconnected(-1014);
		}
	}

	/** The signed-in user's conversations. */
	private synchronized Hashtable<String, EMConversation> conversations() {
		String user = currentUser == null ? "" : currentUser;
		Hashtable<String, EMConversation> mine = conversationsByUser.get(user);
		if (mine == null) {
			mine = new Hashtable<String, EMConversation>();
			conversationsByUser.put(user, mine);
		}
		return mine;
	}

	private String packageName() {
		Context context = EMChat.getInstance().getAppContext();
		return context == null ? "" : context.getPackageName();
	}
}
