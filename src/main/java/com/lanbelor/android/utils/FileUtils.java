package com.lanbelor.android.utils;

import android.os.Environment;

/**
 * File system helpers.
 */
public class FileUtils
{
    /**
     * @return The bytes of internal storage available to the app
     */
    public static long getInternalStorageFreeSize()
    {
        return Environment.getDataDirectory().getUsableSpace();
    }
}
