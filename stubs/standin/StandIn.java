/*
 * Stand-in setting (not outside code): the one setting that points the stand-ins at this machine.
 * The system property fplus.standin.url holds the base URL of the stand-in server (standin.StandInServer);
 * a real URL http(s)://host/path?query then maps to <base>/host/path?query. Unset, URLs are left as they are.
 */
package standin;

public final class StandIn {
	public static final String PROPERTY = "fplus.standin.url";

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
