/*
 * Tests the play history through PlayHistoryDbHelper and PlayHistoryActivity. Records come either
 * from playing Beta for five seconds, which the app saves itself, or from record(), which writes
 * them straight through the helper. The history is opened from row 4 of the main menu or built
 * directly. The tests then check its rows, its song menu, batch delete started by the DEL key, the
 * dropping of records whose file has gone, and the cap on record count, each against the database.
 * Both songs are 20 s long, so a position maps to a percentage: 5000 ms is 25%.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.elvator.music.kc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Play history: recorded by the service, listed, played, its menu and batch delete. */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File alpha, beta;
    private PlayHistoryDbHelper db;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        alpha = AppHost.wav(folder.getRoot(), "Alpha.wav", 20);
        beta = AppHost.wav(folder.getRoot(), "Beta.wav", 20);
        AppHost.addSong(alpha, 20000);
        AppHost.addSong(beta, 20000);
        // A helper opened on the app's context, used to write records directly and to read what
        // the app kept; it is closed in tearDown.
        db = new PlayHistoryDbHelper(AppHost.app());
        PlaybackManager.getInstance().setPlayerControl(null);
    }

    @After
    public void tearDown() {
        db.close();
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void historyRecordedWhilePlayingIsListedAndPlayedFromItsPosition() {
        MusicList list = playBetaForFiveSeconds();
        // Back from the playing screen to the main menu, whose row 4 is play history.
        list.onBackPressed();
        AppHost.click(list, 4);
        PlayHistoryActivity history = (PlayHistoryActivity) AppHost.startNextActivity();
        // 5 s of a 20 s song shows as played 25%, and the source ends with the song's folder name.
        assertEquals(Arrays.asList("Beta.wav, played 25%, 20 seconds, Source: Local, " + folder.getRoot().getName()),
                AppHost.rows(history));

        AppHost.click(history, 0);
        Intent play = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MusicPlayUI.class.getName(), play.getComponent().getClassName());
        // Beta is the second local song, so it plays from position 1 and resumes at the recorded
        // 5000 ms.
        assertEquals(1, play.getIntExtra("positiontoplay", -1));
        assertEquals(5000, play.getIntExtra("LastPosition", -1));
    }

    @Test
    public void saveNoneModeRecordsNothingAndAnEmptyHistoryCloses() {
        // With save mode 1, playing leaves the database empty, as the next assertion shows.
        MusicApplication.getInstance().setSaveHistoryMode(1);
        MusicList list = playBetaForFiveSeconds();
        assertTrue(db.isEmpty());

        list.onBackPressed();
        AppHost.spoken();
        AppHost.click(list, 4);
        Activity history = AppHost.startNextActivity();
        // With no records, the history activity finishes at once and speaks the no-history
        // message.
        assertTrue(history.isFinishing());
        assertTrue(AppHost.spoken().contains(history.getString(R.string.no_playback_history)));
    }

    @Test
    public void menuDeletesARecordThenClearsAll() {
        // The records sit at 20% and 40% of 20 s; Beta is written later, so it is listed first.
        record(alpha, 4000);
        record(beta, 8000);
        ActivityController<PlayHistoryActivity> controller = Robolectric.buildActivity(PlayHistoryActivity.class).setup();
        PlayHistoryActivity history = controller.get();
        assertTrue(AppHost.rows(history).get(0).startsWith("Beta.wav, played 40%"));

        MusicPlayMenu menu = openMenu(history);
        assertTrue(AppHost.rows(menu).containsAll(Arrays.asList("Delete record", "Delete record and file", "Clear all history")));
        AppHost.click(menu, AppHost.rows(menu).indexOf("Delete record"));
        // Confirms the delete dialog.
        AppHost.answerDialog(null);
        assertTrue(menu.isFinishing());
        // A pause then resume puts the activity back through onResume before its rows are read
        // again.
        controller.pause().resume();
        assertEquals(1, AppHost.rows(history).size());
        assertTrue(AppHost.rows(history).get(0).startsWith("Alpha.wav"));

        menu = openMenu(history);
        AppHost.click(menu, AppHost.rows(menu).indexOf("Clear all history"));
        AppHost.answerDialog(null);
        controller.pause().resume();
        assertTrue(db.isEmpty());
        // Clearing all history leaves the activity finishing, as an empty history does.
        assertTrue(history.isFinishing());
    }

    @Test
    public void batchDeleteAndAVanishedFileRemoveTheirRecords() {
        record(alpha, 4000);
        record(beta, 8000);
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // A DEL press and release lets rows be selected for deletion; a long centre press with
        // none selected only speaks the not-selected message.
        history.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
        history.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        longCentre(history);
        assertTrue(AppHost.spoken().contains(history.getString(R.string.playhistorys_not_selected)));
        // Clicking a row selects it, and the next long centre press asks for confirmation and
        // deletes the selected record, leaving one.
        AppHost.click(history, 1);
        longCentre(history);
        AppHost.answerDialog(null);
        assertTrue(AppHost.spoken().contains(history.getString(R.string.deleted_successfull)));
        assertEquals(1, db.getRecords().size());

        // The remaining record is Alpha's: with its file gone, clicking the row speaks that the
        // file is missing, drops the record and empties the list.
        assertTrue(alpha.delete());
        AppHost.click(history, 0);
        assertTrue(AppHost.spoken().contains(history.getString(R.string.file_does_not_exist)));
        assertTrue(db.isEmpty());
        assertTrue(AppHost.rows(history).isEmpty());
        // The ops menu (a long centre press) on the emptied list does nothing.
        longCentre(history);
        assertFalse(history.isFinishing());
    }

    @Test
    public void aRecordOfAFileNotInTheMediaStorePlaysThatFile() throws Exception {
        File gamma = AppHost.wav(folder.getRoot(), "Gamma.wav", 20);
        // Gamma is not added through AppHost.addSong, so its 20 s media info is registered with
        // the shadow player here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(gamma.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(20000, 0));
        record(gamma, 4000);
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class).setup().get();
        AppHost.click(history, 0);
        MusicPlayUI ui = (MusicPlayUI) AppHost.startNextActivity();
        AppHost.settle();
        assertEquals("Gamma.wav", ui.musicNameView.getText().toString());
    }

    @Test
    public void theLauncherKeepsTheNewestThousandRecords() {
        SQLiteDatabase sql = db.getWritableDatabase();
        // Inserts 1001 rows, with times 0 to 1000, straight into the records table.
        for (int i = 0; i <= 1000; i++) {
            sql.execSQL("insert into records (item, type, time, key) values ('{}', 1, ?, ?)", new Object[]{i, "k" + i});
        }
        // Starting the launcher trims the table to 1000 rows: the row with time 0 goes, and the
        // oldest left, time 1, comes last because records are read newest first.
        AppHost.startMusicList();
        assertEquals(1000, db.getRecords().size());
        assertEquals(1, db.getRecords().get(999).getTime());
    }

    /**
     * Opens main menu row 1, then Beta at row 1 of local songs, then runs five seconds of
     * main-looper time while it plays.
     */
    private MusicList playBetaForFiveSeconds() {
        MusicList list = AppHost.startMusicList();
        AppHost.click(list, 1);
        AppHost.click(list, 1);
        AppHost.startNextActivity();
        AppHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return list;
    }

    /** A record as the service writes it; the next one is stamped in a later millisecond of the real clock. */
    private void record(File song, int position) {
        // The stored item is the song's JSON, written with LocalSongItem.filter.
        String item = JSON.toJSONString(new LocalSongItem(0, song.getName(), song.getPath(), null), LocalSongItem.filter);
        // 20000 is the songs' length in ms, so a position of 4000 shows as 20% and 8000 as 40%.
        db.saveRecord(-1, song.getPath(), item, 1, 20000, position, "-1");
        long saved = System.currentTimeMillis();
        while (System.currentTimeMillis() == saved) {
            Thread.onSpinWait();
        }
    }

    /** Moves to the first row and opens its song menu with a long centre press. */
    private static MusicPlayMenu openMenu(PlayHistoryActivity history) {
        history.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        longCentre(history);
        return (MusicPlayMenu) AppHost.startNextActivity();
    }

    /** Holds centre past the long-press time; its release comes cancelled, as a menu or dialog takes the focus. */
    private static void longCentre(Activity activity) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A repeat of the down event with count 1, as a held key sends it.
        activity.dispatchKeyEvent(new KeyEvent(t, t + 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        // Handed to onKeyUp directly rather than through dispatchKeyEvent.
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t + 1000, KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_DPAD_CENTER, 0, 0, -1, 0, KeyEvent.FLAG_CANCELED));
        AppHost.idle();
    }
}
