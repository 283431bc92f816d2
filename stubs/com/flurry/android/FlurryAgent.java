/*
 * Stand-in for the Flurry analytics library's FlurryAgent: no network,
 * the calls are only logged.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	/** Ends the session of the given context. */
	public static void onEndSession(Context context) {
		Log.d(TAG, "end session: " + context);
	}

	/** Logs an event with its parameters. */
	public static void logEvent(String event, Map<String, String> params) {
		Log.d(TAG, "event " + event + " " + params);
	}
}
