package cn.belnovia.im;

import cn.belnovia.Constant;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

/**
 * The one connection to the chat (XMPP) server at Constant.SystemContext.SERVER_HOST, for
 * ChatHelper. The connection does not announce itself on login, so the server holds the offline
 * messages until ChatHelper has fetched them and sent its presence; TaxiConnectionListener
 * watches it for drops.
 */
public class XmppConnection {

	/**
	 * Takes the offline messages of this connection. ChatHelper sets it on every
	 * getXmppConnection(); its getHisMessage() fetches those messages itself.
	 */
	public interface OnOfflineMsgGetted {
		void onOfflineGet(Message message);
	}

	private static final int SERVER_PORT = 5222;
	/** The server's domain, as in Constant.SystemContext.SERVER_CHAT_TAG. */
	private static final String SERVER_NAME = Constant.SystemContext.SERVER_CHAT_TAG.substring(1);

	private static XmppConnection instance;

	private XMPPConnection connection;
	private OnOfflineMsgGetted onOfflineMsgGetted;

	private XmppConnection() {
	}

	public static synchronized XmppConnection getInstance() {
		if (instance == null) {
			instance = new XmppConnection();
		}
		return instance;
	}

	/** The open connection, or null when it could not be opened. */
	public XMPPConnection getConnection() {
		if (connection == null) {
			openConnection();
		}
		return connection;
	}

	private void openConnection() {
		try {
			ConnectionConfiguration config = new ConnectionConfiguration(
					Constant.SystemContext.SERVER_HOST, SERVER_PORT, SERVER_NAME);
			config.setReconnectionAllowed(true);
			config.setSendPresence(false);
			config.setSASLAuthenticationEnabled(true);
			XMPPConnection newConnection = new XMPPConnection(config);
			newConnection.connect();
			newConnection.addConnectionListener(new TaxiConnectionListener());
			connection = newConnection;
		} catch (Exception e) {
			e.printStackTrace();
			connection = null;
		}
	}

	/** Drops the current connection and opens a new one. */
	public void reConnect() {
		closeConnection();
		openConnection();
	}

	/** Logs in with the account id and password; true on success. */
	public boolean login(String account, String password) {
		try {
			if (getConnection() == null) {
				return false;
			}
			connection.login(account, password);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public ChatManager initChatManager() {
		if (getConnection() == null) {
			return null;
		}
		return connection.getChatManager();
	}

	public void closeConnection() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}
	}

	public void setOnOfflineMsgGetted(OnOfflineMsgGetted onOfflineMsgGetted) {
		this.onOfflineMsgGetted = onOfflineMsgGetted;
	}
}
