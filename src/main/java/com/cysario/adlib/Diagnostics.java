package com.cysario.adlib;

import android.util.Log;

/** The ad library's log: e() for request traces, c() for details, a() for failures. */
public final class Diagnostics {
	private static final String TAG = "adlib";

	private Diagnostics() {
	}

	public static void e(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void c(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void a(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}
}
