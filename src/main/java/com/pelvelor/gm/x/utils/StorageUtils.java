package com.pelvelor.gm.x.utils;

import android.os.Environment;

import java.io.File;

/**
 * Shared external storage.
 */
public class StorageUtils {

    public static boolean isExternalAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Root folder of the external storage, without a trailing separator.
     */
    public static String getExternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The external root ending with a separator, ready for a file name to be appended; "" when
     * external storage is not mounted.
     */
    public static String getStoragePath() {
        if (!isExternalAvailable()) {
            return "";
        }
        return getExternalRoot() + File.separator;
    }
}
