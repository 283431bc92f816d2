package com.cysario.adlib;

import android.content.SharedPreferences;
import android.os.Build;

/**
 * SharedPreferences.Editor compatibility methods to provide access to
 * Android-9 APIs via a strictly ON-DEMAND approach
 *
 */
class SharedPreferencesCompat {

	/**
	 * Saves changes to SharedPreferences either via Editor.apply() in Gingerbread or Editor.commit() on earlier versions
	 * @param editor the SharedPreferences.Editor instance to commit
	 */
	public static void saveEditor(SharedPreferences.Editor editor) {
		// apply() exists only from API 9, so it lives in its own class that is loaded only on
		// devices where this branch runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			SharedPreferencesGingerbread.applyEditor(editor);
		} else {
			SharedPreferencesFroyo.commitEditor(editor);
		}
	}
}
