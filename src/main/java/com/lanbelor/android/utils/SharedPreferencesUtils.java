/*
 * Reads and writes boolean flags in the app's default preferences; a missing key reads as
 * defValue, and putValue uses commit, which writes before returning.
 */
package com.lanbelor.android.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean flags in the default shared preferences.
 */
public class SharedPreferencesUtils {

    public static boolean getValue(Context context, String key, boolean defValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void putValue(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }
}
