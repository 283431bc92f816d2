/*
 * Stand-in for Google Analytics EasyTracker's TrackedPreferenceActivity: a plain
 * PreferenceActivity whose page view is only logged (no network).
 */
package com.google.android.apps.analytics.easytracking;

import android.preference.PreferenceActivity;
import android.util.Log;

public class TrackedPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("EasyTracker", "activity view: " + getClass().getName());
	}
}
