/*
 * Checks the song list's selection mode and its song menu, using three silent two-second WAV songs
 * that each setup adds to the media store before starting the launcher list. Selection mode is
 * entered with a short Delete key press, rows are picked by clicks, and a long touch on the top
 * row asks for confirmation. The tests then look at the files on disk, the rows shown and what was
 * spoken. Touches and key holds are made by stamping event times and moving the main looper's
 * clock rather than by waiting.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elvator.music.kc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Song list operations: batch delete and the song menu opened by a long press. */
@RunWith(RobolectricTestRunner.class)
public class BatchDeleteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File alpha, beta, gamma;
    private MusicList list;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        alpha = AppHost.wav(folder.getRoot(), "Alpha.wav", 2);
        beta = AppHost.wav(folder.getRoot(), "Beta.wav", 2);
        gamma = AppHost.wav(folder.getRoot(), "Gamma.wav", 2);
        for (File song : Arrays.asList(alpha, beta, gamma)) {
            AppHost.addSong(song, 2000);
        }
        // The player singleton outlives a test method, so its control is cleared before the list
        // starts.
        PlaybackManager.getInstance().setPlayerControl(null);
        list = AppHost.startMusicList();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void batchDeleteRemovesTwoOfThreeSongs() {
        // After the Delete press, row 0 is Select all and rows 1 and 2 are Alpha and Beta.
        AppHost.click(list, 1);
        tapDel(list);
        AppHost.click(list, 1);
        AppHost.click(list, 2);
        assertTrue(AppHost.spoken().contains(list.getString(R.string.selected)));
        longTouch(list, 1000);
        // Only the confirmation: lifting the finger does not click "Select all" under it.
        assertEquals(Arrays.asList(list.getString(R.string.selected_songs_del_confirm)), AppHost.spoken());
        AppHost.answerDialog(null);
        AppHost.settle();

        // Only the two selected files are gone, and reloading the songs finds one.
        assertFalse(alpha.exists() || beta.exists());
        assertTrue(gamma.exists());
        assertEquals(1, LocalSongs.loadAllSongs(list));
        assertEquals(Arrays.asList("Gamma.wav, Unknown singer"), AppHost.rows(list));
    }

    @Test
    public void nothingSelectedAndPartialFailureAreSpoken() {
        AppHost.click(list, 1);
        tapDel(list);
        // With nothing selected, the long touch speaks a warning instead of a confirmation.
        longTouch(list, 1000);
        assertTrue(AppHost.spoken().contains(list.getString(R.string.you_have_not_select)));

        // Row 0 selects all three songs; Beta's file is removed outside the app, so its deletion
        // fails while the others succeed, and Beta stays listed and selected.
        AppHost.click(list, 0);
        assertTrue(beta.delete());
        longTouch(list, 1000);
        AppHost.answerDialog(null);
        AppHost.settle();
        assertTrue(AppHost.spoken().contains(list.getString(R.string.somesongs_delete_failed)));
        assertEquals(Arrays.asList("Select all", "[Selected]Beta.wav, Unknown singer"), AppHost.rows(list));
    }

    @Test
    public void longCentreOpensTheSongMenuAndAGoneSongLeavesTheList() {
        AppHost.click(list, 0);
        // Row 0 opens a dialog whose text leaves only Gamma's row.
        AppHost.answerDialog("Gamma");
        assertEquals(Arrays.asList("Gamma.wav, Unknown singer"), AppHost.rows(list));
        // Down moves to Gamma's row; the centre key is then held, and its repeat event, stamped
        // one second after the down, starts the menu.
        list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        long t = SystemClock.uptimeMillis();
        list.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchKeyEvent(new KeyEvent(t, t + 1000, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1));
        Intent menuIntent = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MusicPlayMenu.class.getName(), menuIntent.getComponent().getClassName());

        // The menu deletes the song's file; back on the list, the song is dropped and the empty list left.
        MusicPlayMenu menu = Robolectric.buildActivity(MusicPlayMenu.class, menuIntent).setup().get();
        AppHost.click(menu, AppHost.rows(menu).indexOf(menu.getString(R.string.delete)));
        AppHost.answerDialog(null);
        assertFalse(gamma.exists());
        // The menu's result is handed to the list as it would be on returning to it.
        shadowOf(list).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        AppHost.idle();
        assertEquals(1, list.mCurrentLevel);
    }

    @Test
    public void aLongTouchLiftedQuicklyOpensTheSongMenuAndPlaysNoSong() {
        AppHost.click(list, 1);
        list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Lifted past the gesture's long-press time, before the list's own long press (a tap time later).
        longTouch(list, ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout() / 2);
        // Exactly one screen is started, the menu; any second start, such as a song's playback,
        // would fail the null check.
        assertEquals(MusicPlayMenu.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    private static void tapDel(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // A 50 ms press makes a short Delete key tap.
        activity.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0));
        activity.dispatchKeyEvent(new KeyEvent(t, t + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL, 0));
        AppHost.idle();
    }

    /** Holds a finger on the first row for ms, past the long-press time, and lifts it. */
    private static void longTouch(MusicList list, long ms) {
        long t = SystemClock.uptimeMillis();
        // Point 50, 30 lies in the top row of the list view.
        list.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 30, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        list.mListView.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 50, 30, 0));
        // A second after lifting lets any work posted by the lift run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
