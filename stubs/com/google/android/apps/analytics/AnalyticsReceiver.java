/*
 * Stand-in for Google Analytics v1's AnalyticsReceiver (install referrer broadcasts):
 * no network, the referrer is only logged.
 */
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AnalyticsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AnalyticsReceiver", "referrer: " + intent.getStringExtra("referrer"));
	}
}
