/*
 * Draws a bitmap as a rounded rectangle through a shader that samples the source pixels. The
 * output has the source's own size, not outWidth by outHeight.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Rounds a bitmap's corners; radius and margin are in pixels.
 */
public class RoundedTransformation extends BitmapTransformation {
    private final int radius;
    private final int margin;

    public RoundedTransformation(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // A pooled bitmap of the same size is used when one is available; otherwise a new one is
        // made.
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // Example: a 100x100 source with margin 4 fills the rect from 4 to 96 on both axes. The
        // CLAMP shader keeps source pixels at their own coordinates.
        new Canvas(result).drawRoundRect(new RectF(margin, margin, w - margin, h - margin), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache key. Including both values keeps results with different
        // radius or margin apart.
        return "RoundedTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
