package com.handmark.friendcaster.common.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Something that owns a SharedPreferences file (an account does).
 */
public interface PreferencesHelper {

	SharedPreferences getPreferences(Context context, int mode);
}
