package com.lanbelor.android.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * A convenience class for Fragment management.
 */
public class FragmentUtils
{

    /**
     * Replaces the view target by the Fragment in the container. This method uses support library calls and
     * commits the operation immediately.
     * <p/>
     * In order for the state of the Fragment to persist between recreations either make sure a {@link android.os.Parcelable}
     * is passed as an argument in the factory constructor, or set it immediately, otherwise the new Fragments will lose
     * its state and the backstack.
     *
     * @param activity The active activity
     * @param target   The container view to replace
     * @param newFragment   the new Fragment
     */
    public static void replace(FragmentActivity activity, int target, Fragment newFragment)
    {
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        // commit() queues the transaction rather than running it, and throws IllegalStateException
        // once the activity has saved its state.
        manager.beginTransaction()
               .replace(target, newFragment)
               .commit();
    }

    /**
     * Replaces the view target by the Fragment in the container. This method uses the platform api calls and
     * commits the operation immediately.
     *
     * @param activity The active activity
     * @param target   The container view to replace
     * @param newFragment   the new Fragment
     */
    public static void replace(Activity activity, int target, android.app.Fragment newFragment)
    {
        android.app.FragmentManager manager = activity.getFragmentManager();
        // Platform counterpart with the same commit rules; it needs API 11 or later.
        manager.beginTransaction()
               .replace(target, newFragment)
               .commit();
    }

    /**
     * Replaces the view target by the Fragment in the container if the new Fragment's class is mismatched with the
     * current Fragment. This method uses support library call and commits the operation immediately.
     *
     * @param activity The active activity
     * @param target   The container view to replace
     * @param newFragment   The Fragment to show if it does not exist on the current instance yet.
     */
    public static void replaceIfDifferent(FragmentActivity activity, int target, Fragment newFragment)
    {

        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        // Because commits are queued, a replace that is still pending is not yet visible here and
        // may be repeated.
        Fragment currentFrag = manager.findFragmentById(target);

        // isInstance on null is false, so an empty container is always filled. A current fragment
        // of a subclass of newFragment's class is kept. Only the class is compared, not the
        // arguments.
        if (!newFragment.getClass().isInstance(currentFrag))
            replace(activity, target, newFragment);
    }
}
