/*
 * Reads the default display's size in pixels through the window manager service.
 */
package com.lanbelor.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class WindowUtils {

    /**
     * @return {width, height} of the default display in px
     */
    public static int[] getWindowSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        // Index 0 is the width and index 1 the height, in the display's current orientation.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
