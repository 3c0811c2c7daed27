package com.lanbelor.android.utils;

import android.content.Context;
import android.content.res.TypedArray;

public class ThemeUtils {

    /** The colour a theme attribute resolves to in the context's theme, 0 when unset. */
    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
