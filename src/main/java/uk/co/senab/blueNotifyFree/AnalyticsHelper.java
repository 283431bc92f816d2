package uk.co.senab.blueNotifyFree;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

/**
 * Usage events for the analytics services. An event goes to the event log (Flurry) and, when
 * asked, to the session log kept here for the analytics tracker.
 */
public final class AnalyticsHelper {
	private static final String TAG = "AnalyticsHelper";

	private AnalyticsHelper() {
	}

	/** toTracker: also log to the tracker; toEventLog: send to the event log. */
	public static void trackEvent(String name, boolean toTracker, boolean toEventLog) {
		if (toEventLog) {
			FlurryAgent.logEvent(name, null);
		}
		if (toTracker) {
			Log.d(TAG, "event " + name);
		}
	}

	public static void sendEvent(String action, String label, int value, boolean toTracker, boolean toEventLog) {
		if (toEventLog) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("label", label);
			params.put("value", String.valueOf(value));
			FlurryAgent.logEvent(action, params);
		}
		if (toTracker) {
			Log.d(TAG, "event " + action + " " + label + " " + value);
		}
	}

	public static void startSession(Activity activity) {
		Log.d(TAG, "session " + activity.getClass().getSimpleName());
	}
}
