package com.lanbelor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import timber.log.Timber;

/**
 * This utility helps in logging data that is in SharedPreferences in debug builds, this is NOT optimized for release
 * builds, please remove all instances of {@link #dump(Context, String, SharedPreferences)} before distribution
 */
public class PrefUtils
{
    /**
     * Prints in log the provided {@link SharedPreferences} key values under prefs.xml resource name
     *
     * @param context     The context to get the provided {@link SharedPreferences} instance from
     * @param prefsXmlName The prefs.xml resource name
     * @param prefs       The {@link SharedPreferences} instance to dump data from
     */
    public static void dump(Context context, String prefsXmlName, SharedPreferences prefs)
    {
        Timber.d("Dump all key:values of SharedPreferences[" + prefsXmlName + "]:");
        // getAll() returns every entry of this file, and each one is logged on its own line as key
        // = value (type).
        for (Map.Entry<String, ?> entry : prefs.getAll()
                                               .entrySet())
        {
            Object val = entry.getValue();
            if (val == null)
            {
                // Null values are logged explicitly, since calling getClass() on them would throw.
                Timber.d("->\t" + String.format("%s = <null>%n", entry.getKey()));
            }
            else
            {
                // The simple class name shows the stored type, for example Integer versus String.
                Timber.d("->\t" + String.format("%s = %s (%s)%n", entry.getKey(), String.valueOf(val), val.getClass()
                                                                                                         .getSimpleName()));
            }
        }
    }
}
