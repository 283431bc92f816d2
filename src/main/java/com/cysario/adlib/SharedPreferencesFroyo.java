package com.cysario.adlib;

import android.content.SharedPreferences;

/**
 * Provides access to Froyo SharedPreferences APIs 
 *
 */
class SharedPreferencesFroyo {

	public static void commitEditor(SharedPreferences.Editor editor) {
		// commit() writes to disk synchronously and blocks the calling thread.
		editor.commit();
	}
}
