package uk.co.senab.blueNotifyFree;

import java.util.ArrayList;
import java.util.List;

/** Tells the screens that wait on a sign-in whether it succeeded. */
public final class SessionManager {

	public interface SessionListener {
		void onSessionReady();

		void onLoginError(String error);
	}

	private static final List<SessionListener> listeners = new ArrayList<SessionListener>();

	private SessionManager() {
	}

	public static synchronized void addListener(SessionListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static synchronized void removeListener(SessionListener listener) {
		listeners.remove(listener);
	}

	public static void notifySessionReady() {
		for (SessionListener listener : snapshot()) {
			listener.onSessionReady();
		}
	}

	public static void notifyLoginError(String error) {
		for (SessionListener listener : snapshot()) {
			listener.onLoginError(error);
		}
	}

	private static synchronized List<SessionListener> snapshot() {
		return new ArrayList<SessionListener>(listeners);
	}
}
