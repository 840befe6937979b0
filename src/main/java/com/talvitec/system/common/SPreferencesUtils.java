/*
 * Reads and writes single strings in one private preferences file for the whole app, under keys
 * the caller chooses, such as "userName" and "pwd".
 */
package com.talvitec.system.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's preferences, such as the saved account and password.
 */
public class SPreferencesUtils {

	private static final String PRE_NAME = "spreferences";

	public static void saveName(Context context, String key, String value) {
		SharedPreferences preferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value can already be read as soon as this call
		// returns.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * Null when nothing was saved under key.
	 */
	public static String getName(Context context, String key) {
		SharedPreferences preferences = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		return preferences.getString(key, null);
	}
}
