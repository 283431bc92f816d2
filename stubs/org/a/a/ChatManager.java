/*
 * Stand-in for Smack 3.x's ChatManager (its obfuscated name is unknown; the app only reaches it
 * through s.i()): creates chats with a user.
 */
package org.a.a;

public class ChatManager {
	private final s connection;

	ChatManager(s connection) {
		this.connection = connection;
	}

	/** createChat(jid), without a message listener. */
	public Chat a(String jid) {
		return new Chat(connection, jid);
	}
}
