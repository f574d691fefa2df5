/* Stand-in for the maker's cloud sync library: the local working folder for a restore. */
package com.elvator.support.auth.syncv1;

import android.content.Context;

import java.io.File;

/**
 * Sync helpers.
 */
public class SyncUtil {
    /**
     * The folder with the given name under the app's files folder, created if missing.
     */
    public static File syncDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }
}
