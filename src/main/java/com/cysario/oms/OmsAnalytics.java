package com.cysario.oms;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility for logging One Message Service analytics events.
 */
public final class OmsAnalytics
{
	/**
	 * Attempt to log an analytics event to your analytics provider of choice - this base implementation assumes Flurry.
	 *
	 * @param context The context from which to log the event
	 * @param messageOnEvent The event name, for example "MessageReceived"
	 * @param omsEventId The ID of this OMS event
	 * @param omsMessageId The ID of the specific OMS message
	 */
	public static void logEvent(Context context, String messageOnEvent, String omsEventId, String omsMessageId)
	{
		// Log an analytics event with Flurry, only if a Flurry key has been set
		String key = (context != null ? PreferenceStore.getString(context, "pref_flurry_key", null) : null);
		// Nothing is sent when the context is null or no Flurry key has been stored. setFlurryKey
		// in OmsManager stores that key.
		if (key != null)
		{
			Map<String, String> params = new HashMap<String, String>();
			params.put("OmsEventId", omsEventId);
			params.put("OmsMessageId", omsMessageId);
			FlurryAgent.logEvent(messageOnEvent, params);
		}
	}
}
