package com.lanbelor.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Prepares a photo for upload as an avatar.
 */
public class UploadAvatarUtils {

    /** Photos are decoded at no less than this size in px, by halving. */
    private static final int AVATAR_SIZE = 400;

    /**
     * Decodes the photo, shows it in imageView and returns it as JPEG bytes; null when the file
     * cannot be read as an image.
     */
    public static ByteArrayOutputStream processPhoto(File photo, ImageView imageView) {
        if (photo == null || !photo.isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= AVATAR_SIZE && options.outHeight / (sampleSize * 2) >= AVATAR_SIZE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageView.setImageBitmap(bitmap);
        return out;
    }
}
