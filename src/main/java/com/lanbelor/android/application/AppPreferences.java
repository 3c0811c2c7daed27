/*
 * Stores and reads integer preferences: an app-wide theme and a Realm database version in the
 * default shared preferences, and a per-activity theme in a preferences file named after the
 * activity. Every getter returns 0 when nothing was stored. applyTheme saves the app theme and
 * then restarts the activity so the new instance starts after the value is stored.
 */
package com.lanbelor.android.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * A common utility class for handling shared preferences throughout the app.
 */
public class AppPreferences
{

    protected static final String PREF_APP_THEME = "AppPreferences.PREF_APP_THEME";
    protected static final String PREF_OWN_THEME = "AppPreferences.PREF_OWN_THEME";
    protected static final String CURRENT_REALM_VERSION = "AppPreferences.CURRENT_REALM_VERSION";

    /**
     * Because every getter falls back to 0, a stored 0 cannot be told apart from an unset key.
     */
    public static final int PREF_INT_UNDEFINED_VALUE = 0;

    /**
     * Applies the provided theme resource to the provided activity
     *
     * @param activity The activity to apply a new style
     * @param theme    The theme to apply to the activity
     */
    public static void applyTheme(Activity activity, int theme)
    {
        // commit writes synchronously, so the theme is persisted before the restart below.
        setAppTheme(activity, theme);

        // Relaunches with the same intent and finishes the current instance;
        // overridePendingTransition must follow startActivity to swap the default animation for a
        // cross-fade.
        Intent origin = activity.getIntent();
        activity.startActivity(origin);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    public static void setAppTheme(Context context, int appTheme)
    {
        PreferenceManager.getDefaultSharedPreferences(context)
                         .edit()
                         .putInt(PREF_APP_THEME, appTheme)
                         .commit();
    }

    public static int getAppTheme(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                                .getInt(PREF_APP_THEME, PREF_INT_UNDEFINED_VALUE);
    }


    public static void setOwnThme(Context context, String activityName, int theme)
    {
        // Each activityName gets its own preferences file holding the single PREF_OWN_THEME key.
        context.getSharedPreferences(activityName, Context.MODE_PRIVATE)
               .edit()
               .putInt(PREF_OWN_THEME, theme)
               .commit();
    }

    public static int getOwnTheme(Context context, String activityName)
    {
        return context.getSharedPreferences(activityName, Context.MODE_PRIVATE)
                      .getInt(PREF_OWN_THEME, PREF_INT_UNDEFINED_VALUE);
    }

    public static int getCurrentRealmVersion(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context)
                                .getInt(CURRENT_REALM_VERSION, PREF_INT_UNDEFINED_VALUE);
    }

    public static void setCurrentRealmVersion(Context context, int currentRealmVersion)
    {
        // The version may stay equal or rise: with 3 stored, passing 2 throws and passing 3
        // rewrites. An unset value reads as 0, so any non-negative first value passes.
        if (currentRealmVersion < getCurrentRealmVersion(context))
            throw new IllegalArgumentException("The new realm db version[" + currentRealmVersion + "] can't be smaller than current version[" + getCurrentRealmVersion(context) + "]");

        PreferenceManager.getDefaultSharedPreferences(context)
                         .edit()
                         .putInt(CURRENT_REALM_VERSION, currentRealmVersion)
                         .commit();
    }
}
