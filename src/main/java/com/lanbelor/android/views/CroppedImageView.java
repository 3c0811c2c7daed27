package com.lanbelor.android.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * ImageView showing a horizontal band of its bitmap: the rows from startRow on, scaled to a width.
 */
public class CroppedImageView extends ImageView {

    public CroppedImageView(Context context) {
        super(context);
    }

    /** The view's own height, set by its parent or window, decides where the band ends. */
    public void verticalCrop(int width, int startRow, int endRow) {
        Drawable d = getDrawable();
        float scale = d != null && d.getIntrinsicWidth() > 0 ? (float) width / d.getIntrinsicWidth() : 1f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, -startRow * scale);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
