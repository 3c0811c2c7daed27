/*
 * Glide bitmap transformation that rescales every bitmap it receives to the fixed width and height
 * given at construction, through ImageUtils.getResizedBitmap, and reports the caller's key as its
 * id.
 */
package com.telrevik.hugo.android.views.view.SwipeBackLayout;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.lanbelor.android.utils.ImageUtils;

/**
 * Bitmap图片进行尺寸变化
 */
public class BitmapResizeTransformation extends BitmapTransformation {
    String key;
    int width;
    int height;

    public BitmapResizeTransformation(Context context, String key, int width, int height) {
        super(context);
        this.key = key;
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the outWidth/outHeight Glide passes in are ignored, so the stored size
        // always decides the result.
        return ImageUtils.getResizedBitmap(toTransform, width, height);
    }

    @Override
    public String getId() {
        // Glide uses this id to tell transformations apart in its cache, so the key should differ
        // whenever width or height differ.
        return key;
    }
}
