/*
 * Reads and writes key-value settings through Android SharedPreferences. Each call fetches its
 * store afresh, and every write is committed before the method returns.
 */
package com.welrifen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Two stores: the application preferences are the settings screen's store (the default shared
 * preferences); the plain preferences are the app's own state store. Numbers are stored as
 * Strings, as the settings screen and its readers keep them.
 */
public class PreferenceUtil {

	/**
	 * This is the file name of the plain store. Changing it starts the app's saved state empty.
	 */
	private static final String PREFERENCES_NAME = "DOGG_CATCHER_PREFERENCES";

	private static SharedPreferences getApplicationPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences getPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences(PREFERENCES_NAME, 0);
	}

	public static String getApplicationPreference(Context context, String key, String defaultValue) {
		return getApplicationPreferences(context).getString(key, defaultValue);
	}

	public static boolean getApplicationPreference(Context context, String key, boolean defaultValue) {
		return getApplicationPreferences(context).getBoolean(key, defaultValue);
	}

	/**
	 * A missing or unreadable value gives the default.
	 */
	public static long getApplicationPreference(Context context, String key, long defaultValue) {
		// The long getter reads a String, so it suits the values the numeric savers below write as
		// text.
		String value = getApplicationPreferences(context).getString(key, null);
		if (value == null) return defaultValue;
		try {
			// For example, "42" gives 42, while "abc" or "1.5" is logged and gives defaultValue.
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			LOG.w(PreferenceUtil.class, "Not a number in " + key + ": " + value);
			return defaultValue;
		}
	}

	public static void saveApplicationPreference(Context context, String key, String value) {
		// commit writes synchronously; its success flag is ignored.
		getApplicationPreferences(context).edit().putString(key, value).commit();
	}

	public static void saveApplicationPreference(Context context, String key, boolean value) {
		getApplicationPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void saveApplicationPreference(Context context, String key, float value) {
		// A float such as 1.5 is stored as "1.5", which the long getter cannot parse, so reading
		// it as a long gives the default.
		saveApplicationPreference(context, key, String.valueOf(value));
	}

	public static void saveApplicationPreference(Context context, String key, int value) {
		// An int such as 30 becomes "30", which the long getter reads back as 30.
		saveApplicationPreference(context, key, String.valueOf(value));
	}

	public static void saveApplicationPreference(Context context, String key, long value) {
		saveApplicationPreference(context, key, String.valueOf(value));
	}

	public static String getPreference(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * The plain store has no long getter. A long saved below comes back through the String getter,
	 * e.g. "1500", and the caller must parse it.
	 */
	public static boolean getPreference(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void savePreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static void savePreference(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void savePreference(Context context, String key, long value) {
		// The long is stored as its decimal text, like the settings store's numbers.
		savePreference(context, key, String.valueOf(value));
	}
}
