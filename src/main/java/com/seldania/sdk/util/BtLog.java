package com.seldania.sdk.util;

import android.util.Log;

/** The SDK's log: messages below the debug log level (Debug.DEBUGGING_OFF.logLevel) are dropped. */
public final class BtLog {
	private static final String TAG = "SeldaNia";

	private BtLog() {
	}

	public static void log(int priority, String msg) {
		if (priority >= Debug.DEBUGGING_OFF.logLevel) {
			Log.println(priority, TAG, msg);
		}
	}
}
