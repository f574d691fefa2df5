/*
 * Tests MusicPlayUI, the playing screen, opened from the first local song and checked against the
 * MusicPlayService instance that AppHost holds. Key presses go through the window's ViewRootImpl
 * with repeat events, and drags are series of touch events on the root layout, so the screen
 * handles them as real input. The main looper runs after each event, so seeks and spoken text land
 * in order. Alpha and Beta are short files listed in the media store as 200 s and 300 s, which
 * sets the durations and seek steps asserted.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.TextView;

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
import java.util.Collections;

/** The playing screen: keys, gestures and the views, against the playback service. */
@RunWith(RobolectricTestRunner.class)
public class PlayingScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MusicPlayUI ui;
    private MusicPlayService service;
    /**
     * The down time shared by every event of one drag; drag() sets it and touch() reads it.
     */
    private long down;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Recorded as 200 s and 300 s, these show as 03:20 and 05:00.
        AppHost.addSong(AppHost.wav(folder.getRoot(), "Alpha.wav", 2), 200000);
        AppHost.addSong(AppHost.wav(folder.getRoot(), "Beta.wav", 3), 300000);
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    /** Launcher, local songs, first song: the playing screen on a playing song. */
    private void openFirstSong() {
        MusicList list = AppHost.startMusicList();
        AppHost.click(list, 1);
        AppHost.click(list, 0);
        ui = (MusicPlayUI) AppHost.startNextActivity();
        // Gives the window focus so that key events sent through its ViewRootImpl reach the
        // screen.
        ui.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        service = AppHost.service.get();
        AppHost.settle();
        // Read once and discarded, so tests compare only what their own actions speak.
        AppHost.spoken();
    }

    /**
     * A key pressed and held for ms, with key repeats every 50 ms, delivered through the window as a
     * device delivers them; the main looper runs after each event.
     */
    private void press(int keyCode, long ms) {
        ViewRootImpl window = ui.getWindow().getDecorView().getViewRootImpl();
        long at = SystemClock.uptimeMillis();
        window.dispatchInputEvent(new KeyEvent(at, at, KeyEvent.ACTION_DOWN, keyCode, 0));
        AppHost.idle();
        // Repeats fall every 50 ms, strictly before the release: a 50 ms press gives none, and a
        // 1000 ms press gives repeats 1 to 19, the last at 950 ms.
        for (int repeat = 1; repeat * 50 < ms; repeat++) {
            window.dispatchInputEvent(new KeyEvent(at, at + repeat * 50, KeyEvent.ACTION_DOWN, keyCode, repeat));
            AppHost.idle();
        }
        window.dispatchInputEvent(new KeyEvent(at, at + ms, KeyEvent.ACTION_UP, keyCode, 0));
        // 300 ms after the release lets delayed work from the press run before the test checks.
        idleFor(300);
    }

    /** A finger dragged slowly on the screen's root view from one point to another, held still, then lifted. */
    private void drag(float x0, float y0, float x1, float y1) {
        View root = ui.findViewById(R.id.linearlayout);
        down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, 0, x0, y0);
        // One move per 10 px along the longer axis, 100 ms apart; a 90 px drag gives 9 moves over
        // 900 ms.
        int steps = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 10;
        for (int i = 1; i <= steps; i++) {
            touch(root, MotionEvent.ACTION_MOVE, i * 100, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        // A last move at the end point, 400 ms later, holds the finger still before it lifts.
        touch(root, MotionEvent.ACTION_MOVE, steps * 100 + 400, x1, y1);
        touch(root, MotionEvent.ACTION_UP, steps * 100 + 500, x1, y1);
    }

    /** One touch event; the main looper then runs, as on a device, so a seek lands before the next move. */
    private void touch(View view, int action, long ms, float x, float y) {
        // Times are offsets from the shared down time, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(down, down + ms, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to its pool once it has been dispatched.
        event.recycle();
        AppHost.idle();
    }

    private static void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    @Test
    public void keysPauseResumeSeekAndPlayTheNextSong() {
        openFirstSong();
        assertEquals(Arrays.asList("Alpha.wav", "03:20"), Arrays.asList(text(R.id.musicname), text(R.id.duration)));

        // A short centre press pauses and speaks the paused position; ENTER resumes.
        press(KeyEvent.KEYCODE_DPAD_CENTER, 50);
        assertFalse(service.isPlaying());
        assertEquals(Arrays.asList("Paused at 0 seconds"), AppHost.spoken());
        press(KeyEvent.KEYCODE_ENTER, 50);
        assertTrue(service.isPlaying());

        // The seek bar's step is a twentieth of the song.
        int before = service.getPosition();
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 50);
        // A twentieth of 200 s is 10 s, with 500 ms allowed for playing time.
        assertEquals(before + 10000, service.getPosition(), 500);
        assertEquals("00:10", text(R.id.currenttime));
        assertTrue(AppHost.spoken().contains("10 seconds"));

        // DPAD_DOWN moves to the next song, Beta.
        press(KeyEvent.KEYCODE_DPAD_DOWN, 50);
        assertEquals(Arrays.asList("Beta.wav", "05:00"), Arrays.asList(text(R.id.musicname), text(R.id.duration)));
    }

    @Test
    public void digitsSetTheVolume() {
        openFirstSong();
        // 5 sets the volume to 50 and 0 sets it to 100, each spoken.
        press(KeyEvent.KEYCODE_5, 50);
        assertEquals(50, MusicPlayService.volume);
        press(KeyEvent.KEYCODE_0, 50);
        assertEquals(100, MusicPlayService.volume);
        assertEquals(Arrays.asList("Volume 50", "Volume 100"), AppHost.spoken());
    }

    /** A drag across half the screen seeks half the song; each 1/10 screen upwards is one volume step down. */
    @Test
    public void dragsSeekAcrossTheSongAndStepTheVolume() {
        openFirstSong();
        int half = com.elvator.common.Speaker.getInstance().getScreenWidth() / 2;
        int before = service.getPosition();
        // Half the screen width seeks 100000 ms, half of Alpha's 200 s, within 10 s.
        drag(40, 420, 40 + half, 420);
        assertEquals(before + 100000, service.getPosition(), 10000);

        // A 90 px upward drag steps the volume down twice, from 100 to 80, speaking each step.
        drag(100, 440, 100, 350);
        assertEquals(80, MusicPlayService.volume);
        assertEquals(Arrays.asList("Volume 90", "Volume 80"), AppHost.spoken());
    }

    @Test
    public void longCentreOpensTheSongMenuAndBackWhenPausedSaysBack() {
        openFirstSong();
        // Centre held for 1000 ms opens MusicPlayMenu for position 0, and playback goes on.
        press(KeyEvent.KEYCODE_DPAD_CENTER, 1000);
        Intent menu = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MusicPlayMenu.class.getName(), menu.getComponent().getClassName());
        assertEquals(0, menu.getIntExtra("positiontoplay", -1));
        assertTrue(service.isPlaying());
        // A list the service has not filled yet opens no menu.
        PlaybackManager.getInstance().setPlaylist(Collections.emptyList(), -1);
        press(KeyEvent.KEYCODE_DPAD_CENTER, 1000);
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());

        // A short centre press pauses; BACK then speaks "Back" and closes the screen.
        press(KeyEvent.KEYCODE_DPAD_CENTER, 50);
        AppHost.spoken();
        press(KeyEvent.KEYCODE_BACK, 50);
        assertEquals(Arrays.asList("Back"), AppHost.spoken());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void aMissingFileOrEjectedStorageClosesTheScreen() {
        // An intent naming a file that does not exist closes the screen during setup.
        Intent missing = new Intent(AppHost.app(), MusicPlayUI.class)
                .putExtra("MusicPathName", new File(folder.getRoot(), "Gone.wav").getPath());
        assertTrue(Robolectric.buildActivity(MusicPlayUI.class, missing).setup().get().isFinishing());

        openFirstSong();
        // A media-eject broadcast closes the playing screen.
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        AppHost.idle();
        assertTrue(ui.isFinishing());
    }
}
