package com.torrono.imusic.kalaok.xmpp;

import android.content.Context;

import com.torrono.imusic.kalaok.comm.KalaOKProtocol;

import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * The one chat connection of the app: connects to the chat server on demand, logs in as the user
 * id, and keeps one Chat per friend. The server is set by the system properties kalaok.xmpp.host
 * (default the server domain), kalaok.xmpp.port (5222) and kalaok.xmpp.service (the chat domain,
 * default the server domain).
 */
public class XmppConnection {
	private static final String HOST = System.getProperty("kalaok.xmpp.host", KalaOKProtocol.SERVER_DOMAIN);
	private static final int PORT = Integer.getInteger("kalaok.xmpp.port", 5222);
	private static final String SERVICE_NAME = System.getProperty("kalaok.xmpp.service",
			KalaOKProtocol.SERVER_DOMAIN);

	private static XmppConnection mInstance;

	private volatile XMPPConnection mConnection;
	private TaxiConnectionListener mConnectionListener = new TaxiConnectionListener();
	private HashMap<String, Chat> mChats = new HashMap<String, Chat>();

	public static synchronized XmppConnection getInstance() {
		if (mInstance == null) {
			mInstance = new XmppConnection();
		}
		return mInstance;
	}

	/**
	 * The chat domain: a user's address is user id + "@" + this.
	 */
	public static String getServiceName() {
		return SERVICE_NAME;
	}

	/**
	 * The connection, connected first when there is none; null when the server cannot be reached.
	 */
	public synchronized XMPPConnection getConnection() {
		if (mConnection == null) {
			ConnectionConfiguration config = new ConnectionConfiguration(HOST, PORT, SERVICE_NAME);
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			// TaxiConnectionListener reconnects; offline messages are fetched before presence.
			config.setReconnectionAllowed(false);
			config.setSendPresence(false);
			config.setRosterLoadedAtLogin(false);
			XMPPConnection connection = new XMPPConnection(config);
			try {
				connection.connect();
				connection.addConnectionListener(mConnectionListener);
				mConnection = connection;
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
		return mConnection;
	}

	public synchronized boolean isConnected() {
		return mConnection != null && mConnection.isConnected();
	}

	/**
	 * Disconnects; the connection's listeners are told connectionClosed, on this thread.
	 */
	public void closeConnection() {
		XMPPConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	/**
	 * Drops the connection and its chats, so the next getConnection connects anew.
	 */
	public synchronized void setClosedConnection() {
		mConnection = null;
		mChats.clear();
	}

	/**
	 * Logs in as user name (the user id) with the password; false when not connected or refused.
	 */
	public boolean login(Context context, String userName, String password) {
		XMPPConnection connection = mConnection;
		if (connection == null || !connection.isConnected()) {
			return false;
		}
		try {
			if (!connection.isAuthenticated()) {
				connection.login(userName, password, context.getPackageName());
			}
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Announces the user online (true) or offline (false).
	 */
	public void changPresenceStatus(boolean isOnline) {
		XMPPConnection connection = mConnection;
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(new Presence(isOnline ? Presence.Type.available : Presence.Type.unavailable));
		}
	}

	public TaxiConnectionListener getConnectionListener() {
		return mConnectionListener;
	}

	/**
	 * The chat with the user id friend, made on first use; null when not connected.
	 */
	public synchronized Chat getFriendChat(String friend, MessageListener listener) {
		Chat chat = mChats.get(friend);
		if (chat == null && isConnected()) {
			chat = mConnection.getChatManager().createChat(friend + "@" + SERVICE_NAME, listener);
			mChats.put(friend, chat);
		}
		return chat;
	}

	public synchronized void removeFrinedChat(String friend) {
		mChats.remove(friend);
	}

	/**
	 * Sends msg as a chat message whose packet id is packageID, so the receipt can be matched.
	 */
	public void sendMessage(Chat chat, long packageID, String msg) throws XMPPException {
		Message message = new Message(chat.getParticipant(), Message.Type.chat);
		message.setPacketID(String.valueOf(packageID));
		message.setBody(msg);
		chat.sendMessage(message);
	}

	/**
	 * The heartbeat got no answer: the connection is closed as broken, and the connection
	 * listener reconnects.
	 */
	public void notifyConnectionIsBroken() {
		if (isConnected()) {
			closeConnection();
		} else {
			mConnectionListener.connectionClosed();
		}
	}
}
