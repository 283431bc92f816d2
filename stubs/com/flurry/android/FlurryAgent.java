/*
 * Stand-in for the Flurry analytics library's FlurryAgent (obfuscated names): no network,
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

	/** Ends the session of the given context (onEndSession). */
	public static void a(Context context) {
		Log.d(TAG, "end session: " + context);
	}

	/** Logs an event with its parameters (logEvent). */
	public static void a(String event, Map<String, String> params) {
		Log.d(TAG, "event " + event + " " + params);
	}
}
