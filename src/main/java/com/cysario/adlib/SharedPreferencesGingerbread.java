package com.cysario.adlib;

import android.content.SharedPreferences;

/**
 * Provides access to Gingerbread SharedPreferences APIs 
 *
 */
class SharedPreferencesGingerbread {

	public static void applyEditor(SharedPreferences.Editor editor) {
		// apply() returns at once and writes in the background, so no success result is reported.
		editor.apply();
	}
}
