/* Stand-in for the maker's cloud sync server: keeps uploaded backups in a local folder. */
package com.elvator.support.auth.syncv1;

import android.app.Activity;
import android.content.Context;

import com.elvator.common.LogUtil;
import com.elvator.common.Speaker;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Backup and restore against the "cloud" folder: getFilesDir()/cloud/&lt;type&gt;/&lt;id&gt;.zip,
 * ids counting up from 1. The token is not checked.
 */
public class Sync {
    private static final String TAG = "Sync";

    public interface IRestoreHandler {
        /**
         * Returns true when it has already spoken the outcome (a failure).
         */
        boolean onDownload(File zipFile);
    }

    /**
     * Stores a copy of the zip as the next backup and speaks the result. The last argument is the
     * server's option flag; this stand-in does not use it.
     */
    public static void upload(Activity activity, String token, SyncType type, File zipFile, boolean flag) {
        int id = 1;
        for (SyncFile f : list(activity, type)) {
            id = Math.max(id, f.id + 1);
        }
        File dir = typeDir(activity, type);
        dir.mkdirs();
        try {
            Files.copy(zipFile.toPath(), new File(dir, id + ".zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LogUtil.e(TAG, "upload failed: " + e);
            Speaker.getInstance().speakForce("Backup failed");
            return;
        }
        LogUtil.d(TAG, "stored backup " + id + " of " + type);
        Speaker.getInstance().speakForce("Backup complete");
        // An open backup list shows the new backup at once.
        if (activity instanceof CommonListActivity) {
            CommonListFragment fragment = ((CommonListActivity) activity).getCurrentFragment();
            if (fragment instanceof SyncFragment) {
                fragment.refreshFragment();
            }
        }
    }

    /**
     * Hands the stored zip of the backup to the handler; when the handler has not spoken the
     * outcome, speaks that the restore is done.
     */
    public static void restore(Activity activity, String token, SyncType type, int syncId, IRestoreHandler handler) {
        File zipFile = new File(typeDir(activity, type), syncId + ".zip");
        if (!handler.onDownload(zipFile)) {
            Speaker.getInstance().speakForce("Restore complete");
        }
    }

    /**
     * The stored backups of the kind, newest first.
     */
    static List<SyncFile> list(Context context, SyncType type) {
        List<SyncFile> files = new ArrayList<>();
        File[] zips = typeDir(context, type).listFiles((dir, name) -> name.matches("\\d+\\.zip"));
        if (zips != null) {
            for (File zip : zips) {
                String name = zip.getName();
                files.add(new SyncFile(Integer.parseInt(name.substring(0, name.length() - 4)), zip.lastModified()));
            }
        }
        files.sort((a, b) -> Integer.compare(b.id, a.id));
        return files;
    }

    private static File typeDir(Context context, SyncType type) {
        return new File(new File(context.getFilesDir(), "cloud"), type.name().toLowerCase());
    }
}
