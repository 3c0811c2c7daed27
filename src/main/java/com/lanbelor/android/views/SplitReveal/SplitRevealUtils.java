/*
 * Static helpers for the split-reveal transition: takeSnapshot captures the activity's screen into
 * a shared static bitmap and computes two strip bounds, prepare turns those bounds into two
 * cropped image views added to the window manager, and animate slides them apart and removes them
 * when done. Each bounds array is {start, end, top}: start and end are rows in the snapshot, and
 * top is the screen offset of the content below the status and action bars. The bitmap field is
 * shared by every caller in the process, so the latest takeSnapshot decides what any later prepare
 * shows.
 */
package com.lanbelor.android.views.SplitReveal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.lanbelor.android.utils.ActivityUtils;
import com.lanbelor.android.utils.SysUiUtils;
import com.lanbelor.android.utils.WindowUtils;
import com.lanbelor.android.views.CroppedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplitRevealUtils {

    /**
     * Set by takeSnapshot and read by prepare, possibly in another activity; while it is null,
     * strips use the window width.
     */
    private static Bitmap sSourceBmp;
    /**
     * Slide duration in milliseconds.
     */
    private static int interval = 500;
    private static TimeInterpolator interpolator = new AccelerateInterpolator();

    public static final String EXTRA_FIRST_PART_LOC = "EXTRA_FIRST_PART_LOC";
    public static final String EXTRA_SECOND_PART_LOC = "EXTRA_SECOND_PART_LOC";

    public interface AnimationListener {
        void onAnimationStart(ImageView iv1, ImageView iv2);
        void onAnimationEnd(ImageView iv1, ImageView iv2);
    }

    protected static Bitmap getSourceBmp() {
        return sSourceBmp;
    }

    protected static void setSourceBmp(Bitmap bmp) {
        sSourceBmp = bmp;
    }

    /**
     * Returns the first strip at index 0 and the second at index 1; both are already shown as
     * windows.
     */
    public static List<ImageView> prepare(final Activity activity, int[] src1stPart, int[] src2ndPart) {
        List<ImageView> ret = new ArrayList<ImageView>();
        final Bitmap srcBmp = getSourceBmp();

        ImageView src1stPartIV = createImageView(activity, srcBmp, src1stPart);
        ImageView src2ndPartIV = createImageView(activity, srcBmp, src2ndPart);

        ret.add(src1stPartIV);
        ret.add(src2ndPartIV);

        return ret;
    }

    public static AnimatorSet animate(final Activity activity, final ImageView src1stPartIV, final ImageView src2ndPartIV, final AnimationListener listener) {
        final AnimatorSet animSet = new AnimatorSet();
        // Deferred to a later main-loop pass, so the returned set is not yet started and the
        // views' heights are read only then.
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                src1stPartIV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                src2ndPartIV.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.onAnimationStart(src1stPartIV, src2ndPartIV);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Cancel takes the same path as end, so listeners see onAnimationEnd in
                        // both cases and the windows are removed either way.
                        removeIVsFromWindow(activity, src1stPartIV, src2ndPartIV, listener);

                        if (listener != null) {
                            listener.onAnimationEnd(src1stPartIV, src2ndPartIV);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        removeIVsFromWindow(activity, src1stPartIV, src2ndPartIV, listener);

                        if (listener != null) {
                            listener.onAnimationEnd(src1stPartIV, src2ndPartIV);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                // Each strip moves by its own height, the top one up and the bottom one down,
                // clearing the area it covered.
                Animator anim1 = ObjectAnimator.ofFloat(src1stPartIV, "translationY", src1stPartIV.getHeight() * -1);
                Animator anim2 = ObjectAnimator.ofFloat(src2ndPartIV, "translationY", src2ndPartIV.getHeight());

                anim1.setInterpolator(interpolator);
                anim2.setInterpolator(interpolator);

                animSet.setDuration(interval);
                animSet.playTogether(anim1, anim2);

                animSet.start();
            }
        });
        return animSet;
    }

    public static ImageView createImageView(Activity activity, Bitmap bmp, int[] loc) {
        CroppedImageView imageView = new CroppedImageView(activity);
        imageView.setImageBitmap(bmp);

        // Without a bitmap, the window width is used for both the crop and the window.
        int width = bmp != null ? bmp.getWidth() : WindowUtils.getWindowSize(activity)[0];

        imageView.verticalCrop(width, loc[0], loc[1]);

        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP;
        windowParams.x = 0;
        // Window placement: with bounds {800,1800,200}, y = 200 + 800 = 1000 and height = 1800 -
        // 800 = 1000, so the strip lies exactly over the rows it shows.
        windowParams.y = loc[2] + loc[0];
        windowParams.height = loc[1] - loc[0];
        windowParams.width = width;
        windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        activity.getWindowManager().addView(imageView, windowParams);

        Log.d("SplitReveal", "ImageView Location        : start:" + loc[0] + ", end:" + loc[1] + ", top:" + loc[2]);

        return imageView;
    }

    public static void removeIVsFromWindow(Activity activity, ImageView src1stPartIV, ImageView src2ndPartIV, final AnimationListener listener) {
        if (src1stPartIV != null) {
            src1stPartIV.setLayerType(View.LAYER_TYPE_NONE, null);

            // Exceptions are ignored, so a view that is no longer attached causes no failure here.
            try {
                activity.getWindowManager().removeViewImmediate(src1stPartIV);
            } catch (Exception e) {

            }
        }

        if (src2ndPartIV != null) {
            src2ndPartIV.setLayerType(View.LAYER_TYPE_NONE, null);

            try {
                activity.getWindowManager().removeViewImmediate(src2ndPartIV);
            } catch (Exception e) {

            }

        }
    }

    public static Map<String, Object> takeSnapshot(Activity activity, int splitYCoord) {
        Map<String, Object> ret = new HashMap<String, Object>();

        View root = ActivityUtils.getRootView(activity);
        int actionBarHeight = SysUiUtils.getActionBarHeight(activity);
        int statusBarHeight = SysUiUtils.getStatusBarHeight(activity);

        Log.d("SplitReveal", "StatusBar Height          : " + statusBarHeight);
        Log.d("SplitReveal", "ActionBar Height          : " + actionBarHeight);

        int[] rootLocInWindow = new int[] { 0, 0 };
        root.getLocationInWindow(rootLocInWindow);

        Log.d("SplitReveal", "RootViewInWindowLocation  : [" + rootLocInWindow[0] + ", " + rootLocInWindow[1] + "]");
        Log.d("SplitReveal", "RootViewTop               : [" + root.getTop() + "]");

        int[] src1stPart, src2ndPart;
        Bitmap srcBmp = ActivityUtils.takeSnapshot(activity);
        setSourceBmp(srcBmp);

        // A split outside the bitmap falls back to its middle; for example, -1 on an 1800-pixel
        // bitmap becomes 900.
        if (splitYCoord < 0 || splitYCoord > srcBmp.getHeight()) {
            splitYCoord = srcBmp.getHeight()/2;
        }

        // The split arrives in screen coordinates; subtracting the bar heights turns it into a
        // bitmap row, which is then clamped to [0, height]. With 60 + 140 pixels of bars, 900
        // becomes 700 and 150 becomes 0.
        splitYCoord -= (statusBarHeight + actionBarHeight);
        if (splitYCoord < 0) {
            splitYCoord = 0;
        }

        if (splitYCoord > srcBmp.getHeight()) {
            splitYCoord = srcBmp.getHeight();
        }

        // Both strips share the top offset; the first covers rows 0 to the split and the second
        // covers the split to the bitmap's height, so together they cover the whole bitmap once.
        src1stPart = new int[]{0, splitYCoord, statusBarHeight + actionBarHeight};
        src2ndPart = new int[]{splitYCoord, srcBmp.getHeight(), statusBarHeight + actionBarHeight};

        ret.put(EXTRA_FIRST_PART_LOC, src1stPart);
        ret.put(EXTRA_SECOND_PART_LOC, src2ndPart);

        return ret;
    }
}
