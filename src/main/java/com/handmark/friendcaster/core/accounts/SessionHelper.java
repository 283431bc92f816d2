package com.handmark.friendcaster.core.accounts;

import android.content.Context;

/**
 * Opens and closes the shared accounts-database session. Opens are counted: the database is
 * closed when every open has been matched by a close.
 */
public final class SessionHelper {

	private static AccountSession session;
	private static int openCount;

	private SessionHelper() {
	}

	public static synchronized AccountSession openSession(Context context) {
		if (session == null) {
			session = new AccountSession(context);
		}
		openCount++;
		return session;
	}

	public static synchronized void closeSession() {
		if (openCount > 0 && --openCount == 0) {
			session.close();
			session = null;
		}
	}
}
