/*
 * Wraps Android calls whose API differs across platform versions, choosing support-library or
 * newer framework methods by instance type or Build.VERSION.SDK_INT and falling back to older
 * ones. The fragment manager and action bar come back as Object because the support and platform
 * types share no common base, so callers must cast.
 */
package com.lanbelor.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A convenience class that automatically handles compatibility issues.
 */
public class CompatUtils
{
    public static Object getFragmentManager(Activity activity)
    {
        Object fragmentManager = null;
        // The support check runs first, so a FragmentActivity gets the support manager even on
        // Honeycomb and later. A plain Activity below Honeycomb yields null.
        if (activity instanceof FragmentActivity)
            fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            fragmentManager = activity.getFragmentManager();

        return fragmentManager;
    }

    public static Object getActionBar(Activity activity)
    {
        Object actionBar = null;
        // Same order as above: ActionBarActivity uses the support bar, and a plain Activity before
        // Honeycomb gets null.
        if (activity instanceof ActionBarActivity)
            actionBar = ((ActionBarActivity) activity).getSupportActionBar();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            actionBar = activity.getActionBar();

        return actionBar;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getDrawable(Context context, int drawable)
    {
        Drawable drawableSetResource;
        // Context.getDrawable resolves themed attributes from the context's theme; the older
        // Resources.getDrawable does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            drawableSetResource = context.getDrawable(drawable);
        else
            drawableSetResource = context.getResources()
                                         .getDrawable(drawable);

        return drawableSetResource;
    }

    public static void setDrawable(View view, Drawable drawable)
    {
        // setBackground exists only from Jelly Bean; setBackgroundDrawable is the older name for
        // the same call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);
    }

    public static void setAlpha(ImageView imageView, int alpha)
    {
        // With a background present, only that background's alpha changes and the image keeps full
        // opacity. Drawable.setAlpha takes 0 to 255.
        if(imageView.getBackground() != null)
            imageView.getBackground().setAlpha(alpha);
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageView.setImageAlpha(alpha);
            else
                imageView.setAlpha(alpha);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setTextViewRightIcon(Context context, TextView textView, int resId)
    {
        // A resId of 0 or below clears the drawable. From JB MR1 it goes at the end side, which is
        // the left in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, resId > 0 ? CompatUtils.getDrawable(context, resId) : null, null);
        else
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, resId > 0 ? CompatUtils.getDrawable(context, resId) : null, null);
    }
}
