/*
 * Stand-in for Smack 3.x's XMPPConnection (obfuscated name s). The chat server is not rebuilt:
 * connect and login only keep state here; messages are handed to the Graph stand-in by the chat
 * manager (ChatManager).
 */
package org.a.a;

import android.net.Uri;

public class s {
	final e_2 config;
	private boolean connected;
	String user;
	String accessToken;
	String resource;
	private ChatManager chatManager;

	public s(e_2 config) {
		this.config = config;
	}

	/** connect. */
	public void u() throws t {
		connected = true;
	}

	/** login(user, password, resource): the user is the app id, the password the URI-encoded token. */
	public void a(String user, String password, String resource) {
		if (!connected) {
			throw new t("Not connected to server.");
		}
		this.user = user;
		this.accessToken = Uri.decode(password);
		this.resource = resource;
	}

	/** isConnected. */
	public boolean g() {
		return connected;
	}

	/** disconnect. */
	public void l() {
		connected = false;
		accessToken = null;
	}

	/** getChatManager. */
	public ChatManager i() {
		if (chatManager == null) {
			chatManager = new ChatManager(this);
		}
		return chatManager;
	}
}
