/*
 * Supplies images for Html.fromHtml text. Each getDrawable call works out a height for the picture
 * at viewWidth and returns a LevelListDrawable that shows a solid placeholder of that size
 * straight away. It then starts an AsyncTask that loads the picture with Picasso and switches the
 * drawable to it at level 1. The size comes from width and height query parameters in the source,
 * or else from the SizeCallback, or else from a fallback. calcTopBoundCompensation then shifts the
 * bounds vertically, and every call overwrites the shared size fields.
 */
package com.telrevik.hugo.android.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.lanbelor.android.utils.DisplayUtil;
import com.lanbelor.android.utils.ThemeUtils;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

public class PicassoImageGetter implements Html.ImageGetter {

    TextView textView;
    Context context;

    /**
     * viewWidth is the width every image is drawn at, loadWidth is the width put into the load
     * URL, and scaledHeight is the current image's height at viewWidth.
     */
    float viewWidth;
    float loadWidth;
    float scaledHeight;

    /**
     * These fields persist across calls and are reset to 0 when a source has no size.
     */
    int picWidth = 0;
    int picHeight = 0;
    int topBoundCompensation = 0;

    /**
     * 通过扩展图片的顶部边界(bound)来调整图片的底部(baseline)到文字的总高度
     **/
    public static final float BASE_HEIGHT_COMPENSATION_DP = -40;
    public static final float BASE_HEIGHT_DP = 150;

    public static final double DEFAULT_LOAD_SCALE_FACTOR = .6;

    /**
     * Asked for {width, height} only when the source has no usable width and height parameters; a
     * null result or a non-positive value leads to the fallback height.
     */
    public interface SizeCallback {
        int[] onGetPictureSize(String url);
    }

    private SizeCallback sizeCallback;


    /**
     * The constructor.
     *
     * @param textView  The TextView
     * @param viewWidth means the bounds width. If you specify a bigger width, the image will overflow out of screen.
     * @param scaleFactor for scale image when load
     */
    public PicassoImageGetter(Context context, TextView textView, int viewWidth, SizeCallback sizeCallback,
                              double scaleFactor) {

        // Every bound and the resize target are built from viewWidth, so a width of zero or less
        // is refused before any field is set.
        if (viewWidth <= 0)
            throw new IllegalArgumentException("you must set a valid viewWidth, current is " + viewWidth);

        this.context = context;
        this.textView = textView;
        this.viewWidth = viewWidth;
        // Example: viewWidth 400 with scaleFactor 0.6 gives loadWidth 240, truncated to an int and
        // then kept in a float.
        this.loadWidth = (int) (scaleFactor * viewWidth);
        this.sizeCallback = sizeCallback;
    }

    /**
     *  The constructor, using {@link #DEFAULT_LOAD_SCALE_FACTOR}.
     */
    public PicassoImageGetter(Context context, TextView textView, int viewWidth, SizeCallback sizeCallback) {
        this(context, textView, viewWidth, sizeCallback, DEFAULT_LOAD_SCALE_FACTOR);
    }

    @Override
    public Drawable getDrawable(final String source) {
        int[] picSize = getSizeFromUrl(source);
        // Parameters in the URL win, and the callback is consulted only when they give nothing.
        if (picSize == null && sizeCallback != null) picSize = sizeCallback.onGetPictureSize(source);
        if (picSize != null) {
            picWidth = picSize[0];
            picHeight = picSize[1];
        } else {
            picWidth = 0;
            picHeight = 0;
        }
        // Keeps the aspect ratio at viewWidth: an 800x600 picture with viewWidth 400 gives 600 *
        // (400 / 800) = 300. With no size known, the height is three quarters of viewWidth, which
        // is also 300 for that view.
        if (picWidth > 0 && picHeight > 0)
            scaledHeight = (int) (picHeight * 1.0 * (viewWidth / picWidth));
        else
            scaledHeight = (int) (viewWidth * 0.75);

        calcTopBoundCompensation(scaledHeight);
        Timber.d("picWidth=" + picWidth + ", picHeight=" + picHeight + ", viewWidth=" + viewWidth + ", ScaledHeight=" + scaledHeight + ", compensate height=" + topBoundCompensation);

        // Level 0 holds a placeholder in the theme's colorForeground, with the same bounds the
        // loaded bitmap is later resized to.
        final LevelListDrawable result = new LevelListDrawable();
        ColorDrawable holderD = new ColorDrawable(ThemeUtils.getThemeAttrColor(context, android.R.attr.colorForeground));
        holderD.setBounds(0, topBoundCompensation, (int) viewWidth, (int) (scaledHeight + topBoundCompensation));
        result.addLevel(0, 0, holderD);
        result.setBounds(0, topBoundCompensation, (int) viewWidth, (int) (scaledHeight + topBoundCompensation));
        result.setLevel(0);

        // Picasso's get() blocks, so the load runs off the main thread, and onPostExecute returns
        // to it to touch the view. The task keeps this image's height and offset, as the fields
        // take the next image's.
        final int loadHeight = (int) scaledHeight;
        final int topCompensation = topBoundCompensation;
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... meh) {
                Bitmap bitmap = null;

                try {
                    Timber.d(source + "?imageView2/2/w/" + loadWidth);

                    // The URL asks for loadWidth pixels, then the result is resized to exactly the
                    // placeholder size, viewWidth by loadHeight.
                    bitmap = Picasso.with(context)
                            .load(source + "?imageView2/2/w/" + (int) loadWidth)
                            .resize((int) viewWidth, loadHeight)
                            .get();

                } catch (final Exception e) {
                } catch (OutOfMemoryError oom) {
                    System.gc();
                    Timber.e(oom, "ops, oom");
                }

                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                try {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);

                    // If the load failed, bitmap is null and getWidth throws inside this try, so
                    // the drawable stays at the placeholder level.
                    drawable.setBounds(0, topCompensation, bitmap.getWidth(), bitmap.getHeight() + topCompensation);

                    if (bitmap.getHeight() != loadHeight) Timber.d("NOT IDEAL");

                    result.addLevel(1, 1, drawable);
                    result.setBounds(0, topCompensation, bitmap.getWidth(), bitmap.getHeight() + topCompensation);
                    result.setLevel(1);
                    // Setting the TextView's own text again makes it lay out anew and pick up the
                    // drawable's new level and bounds.
                    CharSequence t = textView.getText();
                    textView.setText(t);
                    textView.setEllipsize(null);
                } catch (Exception e) {
                }
            }

        }.execute();
        return result;
    }

    /**
     * Scales BASE_HEIGHT_COMPENSATION_DP by the image height relative to BASE_HEIGHT_DP, then adds
     * 10. If dpToPx applies one factor to both constants, a 300 px image gives -40 * 300 / 150 +
     * 10 = -70, so the bounds start at y = -70.
     */
    public void calcTopBoundCompensation(float imageHeightPx) {
        topBoundCompensation = (int) (DisplayUtil.dpToPx(context, BASE_HEIGHT_COMPENSATION_DP)
                * imageHeightPx / DisplayUtil.dpToPx(context, BASE_HEIGHT_DP)) + 10;
    }

    /**
     * Reads positive integer width and height query parameters, so a.jpg?width=800&height=600
     * gives {800, 600}. A missing parameter makes parseInt throw NumberFormatException and a null
     * url makes Uri.parse throw NullPointerException. Both of these, like a zero or negative
     * value, return null.
     */
    public static int[] getSizeFromUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            int picWidth = Integer.parseInt(uri.getQueryParameter("width"));
            int picHeight = Integer.parseInt(uri.getQueryParameter("height"));
            return picWidth > 0 && picHeight > 0 ? new int[]{picWidth, picHeight} : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }
}
