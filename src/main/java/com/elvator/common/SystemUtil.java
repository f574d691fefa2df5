package com.elvator.common;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

/**
 * Device facts the playback service checks.
 */
public class SystemUtil {
    /** Whether the shared storage that holds the songs is mounted. */
    public static boolean checkStorage(Context context) {
        // Storage mounted read-only counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Manufacturer, model and device, joined by "_". */
    public static String getDeviceName() {
        // The parts may themselves contain "_" or spaces, so the result cannot be split back
        // apart.
        return Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.DEVICE;
    }
}
