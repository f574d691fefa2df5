/*
 * Tests the sync screen. A backup followed by a restore brings back preferences and play history.
 * zipBackup writes no file when there is no data. The transfer action returns a content uri the
 * caller may read, or cancels when there is nothing to send. Without a sign-in token the screen
 * speaks a prompt and closes. historyCount opens its own history helper and closes it after
 * counting.
 */
package com.elvator.music.syncv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.FileUtil;
import com.elvator.music.AppHost;
import com.elvator.music.MusicApplication;
import com.elvator.music.MusicList;
import com.elvator.music.PlayHistoryDbHelper;
import com.elvator.support.auth.NewDAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private static int historyCount() {
        PlayHistoryDbHelper history = new PlayHistoryDbHelper(AppHost.app());
        int count = history.getRecords().size();
        history.close();
        return count;
    }

    @Test
    public void backupThenRestoreBringsBackPreferencesAndHistory() {
        AppHost.prepare();
        MusicList list = AppHost.startMusicList();
        MusicApplication app = MusicApplication.getInstance();
        app.putInt("music_play_mode", 2);
        PlayHistoryDbHelper history = new PlayHistoryDbHelper(app);
        // One history record to back up; the restore must bring the count back to 1 after it is
        // cleared.
        history.saveRecord(-1, "/music/a.mp3", "{}", 1, 1000, 500, null);
        history.close();

        // The list is searched by its label, so a missing "Sync" row gives index -1.
        AppHost.click(list, AppHost.rows(list).indexOf("Sync"));
        Syncv1Activity sync = (Syncv1Activity) AppHost.startNextActivity();
        // Before any backup only the backup row is offered.
        assertEquals(List.of("Back up now"), AppHost.rows(sync));
        AppHost.click(sync, 0);
        AppHost.settle();
        // Robolectric's network is mobile (metered), so the size is asked to confirm first.
        AppHost.answerDialog(null);
        // A finished backup adds a second row.
        assertEquals(2, AppHost.rows(sync).size());

        // Preferences and history are changed after the backup, so the checks after the restore
        // can only pass if the restore replaced them.
        app.putInt("music_play_mode", 4);
        history = new PlayHistoryDbHelper(app);
        history.clearRecords();
        history.close();
        // The click on row 0 now restores, as the checks after it show: mode back to 2 and one
        // record again.
        AppHost.click(sync, 0);
        AppHost.settle();
        assertEquals(2, app.getPrefInt("music_play_mode", 1));
        assertEquals(1, historyCount());
        // The restore leaves no musicsync working folder behind in files.
        assertFalse(new File(app.getFilesDir(), "musicsync").exists());
    }

    @Test
    public void zipBackupWritesNothingWithoutData() throws Exception {
        // shared_prefs sits in the app's data folder, the parent of files.
        File data = AppHost.app().getFilesDir().getParentFile();
        FileUtil.deleteDir(new File(data, "shared_prefs"));
        FileUtil.deleteDir(AppHost.app().getDatabasePath("music.db").getParentFile());
        File zip = new File(AppHost.app().getCacheDir(), "empty.zip");
        // With neither preferences nor the database present, zipBackup returns false and creates
        // no file.
        assertFalse(SyncBackup.zipBackup(AppHost.app(), zip));
        assertFalse(zip.exists());
    }

    @Test
    public void transferReturnsAReadableContentUri() {
        // One stored preference gives the transfer something to zip.
        AppHost.app().getSharedPreferences("com.elvator.music_preferences", 0).edit().putInt("music_volume", 50).commit();
        Activity transfer = Robolectric.buildActivity(Syncv1Activity.class, new Intent("action.transfer")).setup().get();
        AppHost.settle();
        Intent result = shadowOf(transfer).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(transfer).getResultCode());
        assertEquals("content", result.getData().getScheme());
        assertEquals("com.elvator.music.fileprovider", result.getData().getAuthority());
        // The returned intent grants read permission, so the caller can open the uri.
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(transfer.isFinishing());

        // With no data left, the zip of the run before is not handed out.
        FileUtil.deleteDir(new File(AppHost.app().getFilesDir().getParentFile(), "shared_prefs"));
        FileUtil.deleteDir(AppHost.app().getDatabasePath("music.db").getParentFile());
        transfer = Robolectric.buildActivity(Syncv1Activity.class, new Intent("action.transfer")).setup().get();
        AppHost.settle();
        // After the data is deleted, a zip left by the run before is not returned; the result is
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(transfer).getResultCode());
    }

    @Test
    public void withoutATokenTheScreenAsksToLogInAndCloses() {
        AppHost.prepare();
        // Clearing the token makes the screen act as if no one has signed in.
        NewDAuth.getInstance().setAuthToken(null);
        Activity sync = Robolectric.buildActivity(Syncv1Activity.class).setup().get();
        assertTrue(AppHost.spoken().contains(sync.getString(com.elvator.music.kc.R.string.you_need_to_log_in)));
        assertTrue(sync.isFinishing());
    }
}
