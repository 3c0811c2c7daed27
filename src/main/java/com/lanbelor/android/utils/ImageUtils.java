package com.lanbelor.android.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /** A new bitmap scaled to exactly newWidth x newHeight; src is left as it is. */
    public static Bitmap getResizedBitmap(Bitmap src, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(src, newWidth, newHeight, true);
    }
}
