/*
 * Int-dip wrapper around DisplayUtil.dpToPx; the int widens to float and the result is rounded.
 */
package com.lanbelor.android.utils.text;

import android.content.Context;

import com.lanbelor.android.utils.DisplayUtil;

public class DisplayUtils {

    /** Same as DisplayUtil.dpToPx. */
    public static int convertDIP2PX(Context context, int dip) {
        return DisplayUtil.dpToPx(context, dip);
    }
}
