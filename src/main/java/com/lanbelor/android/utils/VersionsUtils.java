/*
 * Named API level numbers for Android releases 4.0 to 5.1, comparable with Build.VERSION.SDK_INT.
 */
package com.lanbelor.android.utils;

public class VersionsUtils
{
    public static final int ANDROID_40 = 14;
    public static final int ANDROID_41 = 16;
    public static final int ANDROID_42 = 17;
    public static final int ANDROID_43 = 18;
    public static final int ANDROID_44 = 19;
    public static final int ANDROID_50 = 21;
    public static final int ANDROID_51 = 22;
}
