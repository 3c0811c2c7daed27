package com.lanbelor.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Prepares a photo for upload as an avatar, and the Qiniu upload's host and token from the settings.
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

    /** Qiniu's upload manager; the "qiniu_upload_host" setting, when set, is the host it uploads to. */
    public static UploadManager uploadManager(Context context) {
        String host = PreferenceManager.getDefaultSharedPreferences(context).getString("qiniu_upload_host", null);
        return host == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
                .zone(new Zone(new ServiceAddress(host), new ServiceAddress(host))).build());
    }

    /** The "qiniu_upload_token" setting, else the given token. */
    public static String uploadToken(Context context, String token) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("qiniu_upload_token", token);
    }
}
