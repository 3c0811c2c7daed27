package com.lanbelor.android.utils;

import android.content.Context;

public class DisplayUtil {

    /** dp to px at the display's density, rounded; negative dp gives negative px. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
