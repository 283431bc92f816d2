/*
 * Stand-in for Google Analytics EasyTracker's TrackedActivity: a plain Activity whose
 * page view is only logged (no network).
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;
import android.util.Log;

public class TrackedActivity extends Activity {

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("EasyTracker", "activity view: " + getClass().getName());
	}
}
