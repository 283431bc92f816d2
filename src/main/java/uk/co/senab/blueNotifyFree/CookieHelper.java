package uk.co.senab.blueNotifyFree;

import android.webkit.CookieManager;

/** The web views' cookies for the social network's site. */
public final class CookieHelper {

	private CookieHelper() {
	}

	public static String getFacebookCookies() {
		return CookieManager.getInstance().getCookie("https://m.facebook.com");
	}

	/** The signed-in user's id, held in the c_user cookie; null when there is none. */
	public static String parseUserId(String cookies) {
		if (cookies == null) {
			return null;
		}
		for (String cookie : cookies.split(";")) {
			String c = cookie.trim();
			if (c.startsWith("c_user=")) {
				return c.substring("c_user=".length());
			}
		}
		return null;
	}
}
