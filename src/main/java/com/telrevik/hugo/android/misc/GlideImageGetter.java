package com.telrevik.hugo.android.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.telrevik.hugo.android.views.view.SwipeBackLayout.BitmapResizeTransformation;
import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.ThemeUtils;

import timber.log.Timber;

/**
 *
 * Glide implementation for Html.ImageGetter
 *
 * This image getter will working step by step.
 * 1. set a specified height based on the real view width.
 * 2. load image from network (should be cached), scale the image to requested size.
 * 3. set real height to view refresh
 *    a. when local image size & request size is the same ,then no gap.
 *    b. when local image size & request size is different, then there will be a scale gap between [-requestSize, view's width: + ]
 */

public class GlideImageGetter implements Html.ImageGetter {

    Context context;
    TextView textView;
    float viewWidth;
    float loadWidth;
    float scaledHeight;
    int picWidth = 0;
    int picHeight = 0;

    /**
     * This offset is added to the top and bottom of every bound. It can be negative, which shifts
     * the image up.
     */
    int topBoundCompensation = 0;

    public static final double DEFAULT_LOAD_SCALE_FACTOR = 0.60;

    private SizeCallback sizeCallback;

    public GlideImageGetter(Context context, TextView textView, int viewWidth, SizeCallback sizeCallback) {
        this(context, textView, viewWidth, sizeCallback, DEFAULT_LOAD_SCALE_FACTOR);
    }

    /**
     * viewWidth must be positive. loadWidth is the width put in the load URL, truncated to a whole
     * number: 720 * 0.60 gives 432.
     */
    public GlideImageGetter(Context context, TextView textView, int viewWidth, SizeCallback sizeCallback, double loadScaleFactor) {


        if (viewWidth <= 0) {
            throw new IllegalArgumentException("you must set a valid viewWidth, current is " + viewWidth);
        }
        this.context = context;
        this.textView = textView;
        this.viewWidth = viewWidth;
        this.loadWidth = (int) (viewWidth * loadScaleFactor);

        this.sizeCallback = sizeCallback;
    }

    /**
     * @param source image url
     * @return default drawable holder
     */
    @Override
    public Drawable getDrawable(final String source) {

        // The size comes from the URL query first. The callback is asked only when the URL gives
        // no usable size.
        int[] picSize = getSizeFromUrl(source);
        if (picSize == null && sizeCallback != null) {
            picSize = sizeCallback.onGetPictureSize(source);
        }
        if (picSize != null) {
            picWidth = picSize[0];
            picHeight = picSize[1];
        } else {
            picWidth = 0;
            picHeight = 0;
        }
        if (picWidth > 0 && picHeight > 0) {
            // This is the height at full view width that keeps the aspect ratio. An 800x600
            // picture in a 400 px view gives 300.
            scaledHeight = (int) (picHeight * 1.0 * (viewWidth / picWidth));
        } else {
            // Without a size, a 4:3 box is assumed: 400 px wide gives 300.
            scaledHeight = (int) (viewWidth * 0.75);
        }

        // check whether the ScaledHeight is too big than Canvas height limit
        Canvas canvas = new Canvas();
        // Keeps the requested bitmap under the canvas height limit, with a 50 px margin.
        if (scaledHeight > canvas.getMaximumBitmapHeight()) {
            scaledHeight = canvas.getMaximumBitmapHeight() - 50;
        }

        calcTopBoundCompensation(scaledHeight);

        Timber.d("picWidth=" + picWidth + ", picHeight=" + picHeight + ", viewWidth=" + viewWidth + ", ScaledHeight=" + scaledHeight + ", compensate height=" + topBoundCompensation);

        final LevelListDrawable result = new LevelListDrawable();

        // Level 0 is a theme-coloured placeholder of the computed size. It is returned at once, so
        // layout has a height before the image arrives.
        ColorDrawable holderD = new ColorDrawable(ThemeUtils.getThemeAttrColor(context, android.R.attr.colorForeground));
        holderD.setBounds(0, topBoundCompensation, (int) viewWidth, (int) (scaledHeight + topBoundCompensation));
        result.addLevel(0, 0, holderD);
        result.setBounds(0, topBoundCompensation, (int) viewWidth, (int) (scaledHeight + topBoundCompensation));
        result.setLevel(0);



        // Glide's get() blocks, so the load runs in the background and the result is applied on
        // the main thread. The task keeps this image's height and offset, as the fields take the
        // next image's.
        final int loadHeight = (int) scaledHeight;
        final int topCompensation = topBoundCompensation;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                try {
                    Timber.d(source + "?imageView2/2/w/" + loadWidth);
                    bitmap = Glide.with(context)
                            .load(source + "?imageView2/2/w/" + ((int) loadWidth))
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transform(new BitmapTransformation[]{new BitmapResizeTransformation(context, source+"?imageView2/2/w/"+loadWidth, (int)viewWidth, loadHeight)})
                            .into((int) viewWidth, loadHeight)
                            .get();
                } catch (Exception e) {
                    // A failed load or an out-of-memory error yields null. In onPostExecute a null
                    // bitmap ends in the catch, and the placeholder stays.
                    bitmap = null;
                } catch (OutOfMemoryError oom) {
                    System.gc();
                    bitmap = null;
                    Timber.e(oom, "ops, oom");
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    drawable.setBounds(0, topCompensation, bitmap.getWidth(), bitmap.getHeight()+topCompensation);
                    if (bitmap.getHeight() != loadHeight) {
                        Timber.d("NOT IDEAL");
                    }
                    result.addLevel(1, 1, drawable);
                    // The bounds follow the loaded bitmap, whose height may differ from
                    // loadHeight.
                    result.setBounds(0, topCompensation, bitmap.getWidth(), bitmap.getHeight()+topCompensation);
                    result.setLevel(1);
                    // refresh
                    CharSequence t = textView.getText();
                    // Setting the same text again makes the TextView measure the image span with
                    // its new bounds.
                    textView.setText(t);
                    textView.setEllipsize(null);
                } catch (Exception ignore) {
                }
            }
        }.execute();

        return result;
    }

    public static final float BASE_HEIGHT_DP = 150;
    public static final float BASE_HEIGHT_COMPENSATION_DP = -40;

    /**
     * If dpToPx scales both constants by the same density, the offset is -40/150 of the image
     * height plus 10. A 300 px image gives -80 + 10 = -70, so taller images are pulled up further.
     */
    public void calcTopBoundCompensation(float imageHeightPx) {
        topBoundCompensation =
            (int) (DisplayUtil.dpToPx(
                context, BASE_HEIGHT_COMPENSATION_DP) *
                imageHeightPx / DisplayUtil.dpToPx(context, BASE_HEIGHT_DP))
            + 10;
    }

    /**
     * Returns {width, height} for a URL, or null when the size is unknown.
     */
    public interface SizeCallback {
        public int[] onGetPictureSize(String url);
    }

    /**
     * get picture size from url.
     * @param source image url
     * @return a 2-element array, first is width, second is height.
     */
    public static int[] getSizeFromUrl(String source) {

        int[] result = null;
        try {
            // Missing, non-numeric or non-positive width or height query values give null. A URL
            // ending in ?width=800&height=600 gives {800, 600}.
            Uri uri = Uri.parse(source);
            int w = Integer.parseInt(uri.getQueryParameter("width"));
            int h = Integer.parseInt(uri.getQueryParameter("height"));
            if (w > 0 && h > 0) {
                result = new int[] { w, h };
            } else {
                result = null;
            }
        } catch (NullPointerException ignore) {
            result = null;
        } catch (NumberFormatException ignore) {
            result = null;
        }

        return result;
    }
}
