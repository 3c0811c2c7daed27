package com.lanbelor.android.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

public class ActivityUtils {

    /** The activity's content view, below the status bar and action bar. */
    public static View getRootView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** A drawing of the content view (see ViewUtils.takeSnapshot). */
    public static Bitmap takeSnapshot(Activity activity) {
        return ViewUtils.takeSnapshot(getRootView(activity));
    }
}
