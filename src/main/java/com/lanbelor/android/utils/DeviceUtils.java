package com.lanbelor.android.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils
{
    /**
     * Determine whether the {@link Context} is a tablet.
     *
     * @param context The context to obtain the {@link android.content.res.Resources} from.
     * @return True if the {@link Context} is tablet, false otherwise.
     */
    public static boolean isTablet(Context context)
    {
        // Size classes are ordered from small to xlarge, so both large and xlarge screens count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
