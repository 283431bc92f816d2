/*
 * Reads and writes single values in the app-private SharedPreferences file "oms_preferences", such
 * as the viewed flag OmsMessage checks under "pref_viewed_" plus the event id. Every getter and
 * setter looks the file up again through prefs().
 */
package com.cysario.oms;

import android.content.Context;
import android.content.SharedPreferences;

/** The One Message Service's own preferences file ("oms_preferences"). */
public final class PreferenceStore
{
	private static final String FILE = "oms_preferences";

	private PreferenceStore()
	{
	}

	private static SharedPreferences prefs(Context context)
	{
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String def)
	{
		return prefs(context).getString(key, def);
	}

	public static int getInt(Context context, String key, int def)
	{
		return prefs(context).getInt(key, def);
	}

	/** 0 when unset. */
	public static long getLong(Context context, String key)
	{
		return prefs(context).getLong(key, 0L);
	}

	public static boolean getBoolean(Context context, String key, boolean def)
	{
		return prefs(context).getBoolean(key, def);
	}

	public static void putString(Context context, String key, String value)
	{
		// apply() changes the in-memory values at once, so a following getter sees the new value,
		// while the disk write happens in the background.
		prefs(context).edit().putString(key, value).apply();
	}

	public static void putInt(Context context, String key, int value)
	{
		prefs(context).edit().putInt(key, value).apply();
	}

	public static void putLong(Context context, String key, long value)
	{
		prefs(context).edit().putLong(key, value).apply();
	}

	public static void putBoolean(Context context, String key, boolean value)
	{
		prefs(context).edit().putBoolean(key, value).apply();
	}

	public static void remove(Context context, String key)
	{
		// After removal, the getters return the default they are given.
		prefs(context).edit().remove(key).apply();
	}
}
