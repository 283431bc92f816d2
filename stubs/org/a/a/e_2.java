/*
 * Stand-in for Smack 3.x's ConnectionConfiguration (obfuscated name e_2): host, port and
 * trust store type are kept; the chat server itself is not rebuilt.
 */
package org.a.a;

public class e_2 {
	final String host;
	final int port;
	String truststoreType;

	public e_2(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** No-argument set-up flag with no identified counterpart; nothing to do here. */
	public void u() {
	}

	/** No-argument set-up flag with no identified counterpart; nothing to do here. */
	public void w() {
	}

	/** No-argument set-up flag with no identified counterpart; nothing to do here. */
	public void y() {
	}

	/** setTruststoreType. */
	public void b(String type) {
		truststoreType = type;
	}
}
