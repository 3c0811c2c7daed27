package com.lanbelor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A convenience class for various View utilities
 */
public class ViewUtils
{
    public static int[] getLocationInWindow(Context context, View view)
    {
        final int[] viewLocationArray = new int[] {0, 0};
        view.getLocationInWindow(viewLocationArray); // Will correspond to the current window view

        return viewLocationArray;
    }

    public static int[] getViewCenterLocationInWindow(View origin)
    {
        final int[] viewCenterLocation = new int[] {0, 0};
        origin.getLocationInWindow(viewCenterLocation);

        // Uses the measured size, which can differ from the laid-out size. Integer division drops
        // halves, so a width of 101 adds 50.
        viewCenterLocation[0] += origin.getMeasuredWidth() / 2;
        viewCenterLocation[1] += origin.getMeasuredHeight() / 2;

        return viewCenterLocation;
    }

    /**
     * Sums the heights of the children of a ViewGroup until the break height is exceeded.
     * <p/>
     * The ViewGroup' dimensions must be known
     *
     * @param g           The local ViewGroup
     * @param breakHeight The maximum height break (for example, the height of a ListView)
     * @return The content height for a ViewGroup
     */
    public static int getContentHeight(ViewGroup g, int breakHeight)
    {
        int totalHeight = 0;
        if (g != null)
        {
            // A negative break height means no limit.
            if (breakHeight < 0)
            {
                breakHeight = Integer.MAX_VALUE;
            }

            // The loop stops only after the sum passes breakHeight, so the result can exceed it by
            // one child: a break of 100 with heights 60, 60, 60 gives 120. Laid-out heights are
            // used.
            for (int i = 0, count = g.getChildCount(); i < g.getChildCount() && totalHeight <= breakHeight; i++)
            {
                final View child = g.getChildAt(i);
                totalHeight += child.getHeight();
            }
        }

        return totalHeight;
    }

    /**
     * Given a child view, this method adds the X and Y views dimensions to its window location to get the absolute
     * end location.
     */
    public static int[] getEndLocationInWindow(Context context, View childView)
    {
        final int[] endLocation = getLocationInWindow(context, childView);

        endLocation[0] += childView.getWidth();
        endLocation[1] += childView.getHeight();

        return endLocation;
    }

    /**
     * @param view target of snapshot
     * @return The snapshot as a {@link Bitmap}
     */
    public static Bitmap takeSnapshot(View view)
    {
        // The returned bitmap is the view's drawing cache and stays owned by the view; copy it if
        // it is needed after the cache changes.
        view.setDrawingCacheEnabled(true);

        // grab the cached bitmap
        return view.getDrawingCache();
    }

    /**
     * @return The X and Y cursor position respectively, inside the provided {@link TextView} for the selection start.
     */
    public static float[] getCursorStartPosition(TextView textEdit)
    {
        return getCursorPosition(textEdit, textEdit.getSelectionStart());
    }

    /**
     * @return The X and Y cursor position respectively, inside the provided {@link TextView} for the selection end.
     */
    public static float[] getCursorEndPosition(TextView textEdit)
    {
        return getCursorPosition(textEdit, textEdit.getSelectionEnd());
    }

    /**
     * @param textEdit The supplied {@link TextView}
     * @return The X and Y cursor position respectively, inside the provided {@link TextView}.
     */
    public static float[] getCursorPosition(TextView textEdit, int textSelectionIndex)
    {
        // getLayout() is null until the TextView has been laid out.
        Layout layout = textEdit.getLayout();
        int line = layout.getLineForOffset(textSelectionIndex);
        line++;// fixes the position (why would the position be off from 1 line?)
        int baseline = layout.getLineBaseline(line);
        int ascent = layout.getLineAscent(line);

        float x = layout.getPrimaryHorizontal(textSelectionIndex);
        // Ascent is negative, so y is the top of the line after the offset's line: a baseline of
        // 80 and an ascent of -20 give 60.
        float y = baseline + ascent;

        return new float[] {x, y};
    }
}
