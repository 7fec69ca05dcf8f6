package com.torrono.imusic.kalaok.xmpp;

import com.torrono.imusic.kalaok.model.ChatMsgInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.packet.Message;

/**
 * Receives what the chat connection brings in: messages from other users, receipts of sent
 * messages, and changes of the stored chats.
 */
public interface XmppMessageReceiveListener {
	/** A message from another user, already stored under unit's message id. */
	public void received(Chat chat, ChatMsgInfo unit, Message msg);

	public void received(ChatResponse response);

	public void notifyChatDataChanged();
}
