package com.elvator.common;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

    /** Deletes the folder with everything in it. */
    public static void deleteDir(File dir) {
        // listFiles is null for a plain file or an unreadable folder; then only the entry itself
        // is deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        // Failures are not reported; a folder whose children remain is left in place.
        dir.delete();
    }
}
