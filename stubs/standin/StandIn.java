/*
 * Stand-in setting (not outside code): the one setting that points the stand-ins at this machine.
 * The system property fplus.standin.url holds the base URL of the stand-in server (standin.StandInServer);
 * a real URL http(s)://host/path?query then maps to <base>/host/path?query. Unset, URLs are left as they are.
 * The system property fplus.standin.imap (host:port) points the Gmail check at a local IMAP server.
 */
package standin;

public final class StandIn {
	public static final String PROPERTY = "fplus.standin.url";
	/** host:port of an IMAP server on this machine that stands in for Gmail's; unset, Gmail's own is used. */
	public static final String IMAP_PROPERTY = "fplus.standin.imap";

	private StandIn() {
	}

	public static String base() {
		return System.getProperty(PROPERTY);
	}

	/** Maps a real http(s) URL onto the stand-in server, when the setting is set. */
	public static String rewrite(String url) {
		String base = base();
		if (base == null || url == null || url.startsWith(base)) {
			return url;
		}
		int scheme = url.indexOf("://");
		if (scheme < 0 || !url.startsWith("http")) {
			return url;
		}
		return base + "/" + url.substring(scheme + 3);
	}
}
