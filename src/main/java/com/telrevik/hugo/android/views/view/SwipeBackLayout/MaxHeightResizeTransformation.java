/*
 * Glide transformation that passes bitmaps through unchanged unless their height exceeds the
 * largest height a Canvas reports it can draw. Taller bitmaps are rescaled to that limit minus 50
 * pixels at their original width. The caller's key is reported as the id.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanbelor.android.utils.ImageUtils;

import timber.log.Timber;

/**
 * Bitmap图片进行尺寸变化
 */
public class MaxHeightResizeTransformation extends BitmapTransformation {
    String key;

    public MaxHeightResizeTransformation(Context context, String key) {
        super(context);
        this.key = key;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = toTransform;
        // A new, unattached Canvas is used only to ask for the maximum bitmap height.
        Canvas canvas = new Canvas();
        Timber.d("MaxHeightResizeTransformation: source bitmap height[" + toTransform.getHeight() + "]");
        // 如果图片高度比允许的高度值大，就对高度进行限定，压缩图片
        if(toTransform.getHeight() > canvas.getMaximumBitmapHeight()){
            Timber.d("MaxHeightResizeTransformation: source bitmap height[" + toTransform.getHeight() + "] exceeded MaximumBitmapHeight");
            // Width is kept, so the aspect ratio changes; with a limit of 2048, a 1000x5000 source
            // becomes 1000x1998.
            source = ImageUtils.getResizedBitmap(toTransform, toTransform.getWidth(), canvas.getMaximumBitmapHeight() - 50);
        }

        // This is either the same instance passed in or the resized copy.
        return source;
    }

    @Override
    public String getId() {
        // Glide tells transformations apart in its cache by this id.
        return key;
    }
}
