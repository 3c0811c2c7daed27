/*
 * Static helpers that read system bar sizes from resources and the theme, recolour the support
 * action bar title, and show or hide the soft keyboard. The height helpers return 0 when the value
 * is absent.
 */
package com.lanbelor.android.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SysUiUtils {

    /** Status bar height in px, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // Looks the framework dimen up by name at run time; getIdentifier returns 0 when there is
        // no such resource.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The theme's action bar height in px, 0 when it has none. */
    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            // The attribute holds a complex dimension, which complexToDimensionPixelSize turns
            // into whole pixels using the display metrics.
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Colours the support action bar's current title. */
    public static void setActionBarTitleColor(Activity activity, int color) {
        ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (actionBar != null && actionBar.getTitle() != null) {
            // The title is copied into a spannable so the colour span can cover its whole length;
            // a null title or an activity that is not AppCompat leaves the bar untouched.
            SpannableString title = new SpannableString(actionBar.getTitle().toString());
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(title);
        }
    }

    /** Shows the soft keyboard for the view, or hides it. */
    public static void setImeVisibility(Activity activity, View view, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(view, 0);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
