/*
 * Builds the user agent string on the first call and caches it in a static field; synchronized
 * keeps two first callers from building it at the same time.
 */
package com.lanbelor.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * System information helpers.
 */
public class SysUtils
{
    private static String userAgent;

    /**
     * @return "package/version (Android release; model)", built once and then reused
     */
    public static synchronized String createUserAgentString(Context context)
    {
        if (userAgent == null)
        {
            // If the package lookup fails the version stays empty, so the result reads package/
            // (Android release; model).
            String version = "";
            try
            {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // keeps the empty version
            }
            userAgent = context.getPackageName() + "/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        }
        return userAgent;
    }
}
