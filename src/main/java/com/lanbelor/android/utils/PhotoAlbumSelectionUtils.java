/*
 * Turns a gallery pick into a file: processSelectPhoto takes the result intent's uri, getPath
 * chooses a lookup by the kind of uri, and queryData reads the image DATA column through the
 * content resolver. Each step passes null along when it finds nothing, so a missing intent, uri,
 * scheme match or row ends in a null result.
 */
package com.lanbelor.android.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Finds the file behind a picture picked from the gallery.
 */
public class PhotoAlbumSelectionUtils {

    /** File path of a picked image's uri (media document, content or file uri); null if unknown. */
    public static String getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // The part of the document id after the colon is used as the image row's _ID in the
            // media store query.
            String id = DocumentsContract.getDocumentId(uri).split(":")[1];
            return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id});
        }
        // Checked after the document case, because a media document uri also has the content
        // scheme.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /** The picked image of a gallery result, or null. */
    public static File processSelectPhoto(Context context, Intent data) {
        Uri uri = data != null ? data.getData() : null;
        String path = uri != null ? getPath(context, uri) : null;
        return path != null ? new File(path) : null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Only the first row is read, and an empty cursor gives null; finally closes the
            // cursor on both paths.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
