package shared.lib.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the roots of the device's storage volumes.
 */
public class StoragePathHelper {

    /**
     * The primary external storage root first, then, when asked, the roots of the other mounted
     * volumes (found through the app's files folders on them).
     */
    public static String[] getStoragePaths(Context context, boolean includeRemovable) {
        List<String> paths = new ArrayList<>();
        // The primary root always comes first, even when includeRemovable is false.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (includeRemovable) {
            for (File dir : context.getExternalFilesDirs(null)) {
                // The array holds null for a volume that is not available; unmounted volumes are
                // skipped too.
                if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
                String path = dir.getAbsolutePath();
                // "/storage/ABCD-1234/Android/data/app/files" gives "/storage/ABCD-1234". A path
                // without that part, or starting with it, is kept whole.
                int end = path.indexOf("/Android/data/");
                String root = end > 0 ? path.substring(0, end) : path;
                // The primary volume's files folder yields the root already added first, so it is
                // not listed twice.
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        return paths.toArray(new String[0]);
    }
}
