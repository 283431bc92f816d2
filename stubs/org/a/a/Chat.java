/*
 * Stand-in for Smack 3.x's Chat (its obfuscated name is unknown; the app only reaches it through
 * ChatManager.a). A sent message is POSTed to the Graph stand-in's me/messages with the user id
 * taken from the jid "-<uid>@chat.facebook.com", so the thread with that user then holds it.
 */
package org.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import standin.StandIn;

public class Chat {
	private final s connection;
	private final String jid;

	Chat(s connection, String jid) {
		this.connection = connection;
		this.jid = jid;
	}

	/** sendMessage(body). */
	public void a(String message) {
		if (!connection.g() || connection.accessToken == null) {
			throw new t("Not connected and logged in.");
		}
		String to = jid;
		int at = to.indexOf('@');
		if (at >= 0) {
			to = to.substring(0, at);
		}
		if (to.startsWith("-")) {
			to = to.substring(1);
		}
		HttpURLConnection http = null;
		try {
			String form = "to=" + URLEncoder.encode(to, "UTF-8") + "&message=" + URLEncoder.encode(message, "UTF-8")
					+ "&access_token=" + URLEncoder.encode(connection.accessToken, "UTF-8");
			http = (HttpURLConnection) new URL(StandIn.rewrite("https://graph.facebook.com/me/messages"))
					.openConnection();
			http.setConnectTimeout(20000);
			http.setReadTimeout(20000);
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = http.getOutputStream();
			try {
				out.write(form.getBytes("UTF-8"));
			} finally {
				out.close();
			}
			int status = http.getResponseCode();
			InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
			if (in != null) {
				while (in.read() != -1) {
				}
				in.close();
			}
			if (status >= 400) {
				throw new t("Message to " + jid + " refused: HTTP " + status);
			}
		} catch (IOException e) {
			throw new t("Message to " + jid + " not sent", e);
		} finally {
			if (http != null) {
				http.disconnect();
			}
		}
	}
}
