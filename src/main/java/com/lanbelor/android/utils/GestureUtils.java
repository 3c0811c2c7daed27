package com.lanbelor.android.utils;

import android.view.MotionEvent;

public class GestureUtils {

    public static final int SCROLL_HORIZONTAL = 0;
    public static final int SCROLL_VERTICAL = 1;

    /** Main direction of the move from e1 to e2: SCROLL_HORIZONTAL or SCROLL_VERTICAL. */
    public static int getScrollDir(MotionEvent e1, MotionEvent e2) {
        float dx = Math.abs(e2.getX() - e1.getX());
        float dy = Math.abs(e2.getY() - e1.getY());
        return dx >= dy ? SCROLL_HORIZONTAL : SCROLL_VERTICAL;
    }
}
