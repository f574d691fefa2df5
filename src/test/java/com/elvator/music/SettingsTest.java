/*
 * Checks the settings rows reached from the MusicList launcher: what each choice stores, how it is
 * spoken and shown, and its effect elsewhere. The effects covered are the sort and filters of the
 * local song list, a sleep-timer alarm that pauses playback, and shake-to-skip with its vibration.
 * setUp clears the player on the PlaybackManager singleton and registers two WAV songs, Alpha and
 * Beta. playFirstSong starts one of them playing and returns to the launcher before the timer and
 * shake tests open the settings.
 */
package com.elvator.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** The settings screen of MusicList and what the service and LocalSongs make of it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Launcher row index of the settings screen.
     */
    private static final int SETTINGS = 5;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The singleton outlives the previous test's service; MusicList starts one only when none is set.
        PlaybackManager.getInstance().setPlayerControl(null);
        AppHost.addSong(AppHost.wav(folder.getRoot(), "Alpha.wav", 2), 2000);
        AppHost.addSong(AppHost.wav(folder.getRoot(), "Beta.wav", 3), 3000);
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void settingsRowsStoreSpeakAndShowEachChoice() {
        MusicList list = AppHost.startMusicList();
        AppHost.click(list, SETTINGS);
        assertEquals(Arrays.asList("Play mode, Repeat all", "Sleep timer, Off", "Shake for next song, Off",
                "Vibrate on shake, On", "Song filter", "Sort order, By song name", "Speak song name on switch, Off",
                "History saving mode, Save all"), AppHost.rows(list));

        // Row 0 opens the play mode choices; choice 2 is Repeat one.
        AppHost.click(list, 0);
        AppHost.click(list, 2); // Repeat one
        // Row 1 opens the sleep timer choices; choice 9 is 120 minutes.
        AppHost.click(list, 1);
        AppHost.click(list, 9); // 120 minutes
        AppHost.spoken();
        AppHost.click(list, 3); // vibrate off
        assertTrue(AppHost.spoken().contains("Turned off"));
        AppHost.click(list, 6); // speak the name on switching
        assertTrue(AppHost.spoken().contains("Turned on"));
        // Row 7 opens the history modes; choice 1 is Save none.
        AppHost.click(list, 7);
        AppHost.click(list, 1); // Save none
        assertTrue(AppHost.spoken().contains("Set successfully"));

        // Repeat one is stored as 3, the sleep timer as choice index 9 and Save none as 1.
        assertEquals(3, MusicApplication.getInstance().getPrefInt("music_play_mode", 1));
        assertEquals(9, MusicApplication.getInstance().getAutoSleep());
        assertEquals(1, MusicApplication.getInstance().getSaveHistoryMode());
        // Going back and reopening rebuilds the rows from the stored values.
        list.onBackPressed();
        AppHost.click(list, SETTINGS);
        assertEquals(Arrays.asList("Play mode, Repeat one", "Sleep timer, 120 minutes", "Shake for next song, Off",
                "Vibrate on shake, Off", "Song filter", "Sort order, By song name", "Speak song name on switch, On",
                "History saving mode, Save none"), AppHost.rows(list));
    }

    @Test
    public void sortOrderAndFiltersChangeWhatLocalSongsLists() throws Exception {
        // A 600 KB file is over the 0.5 MB size filter; the 1 KB file below is under it.
        File big = bytes("Big.mp3", 600 * 1024);
        big.setLastModified(1_000_000_000_000L);
        AppHost.addSong(big, 1000);
        File small = bytes("Small.mp3", 1024);
        // Dated a day ahead, Small is the newest file, so sorting by time puts it first.
        small.setLastModified(System.currentTimeMillis() + 86_400_000L);
        AppHost.addSong(small, 1000);
        MusicList list = AppHost.startMusicList();
        AppHost.click(list, SETTINGS);
        // Row 5 switches the sort order to By time.
        AppHost.click(list, 5); // sort by time
        assertTrue(AppHost.spoken().contains("Switched to By time"));
        list.onBackPressed();
        // Launcher row 1 is the local song list.
        AppHost.click(list, 1);
        assertEquals("Small.mp3, Unknown singer", AppHost.rows(list).get(0));

        list.onBackPressed();
        AppHost.click(list, SETTINGS);
        // Row 4 opens the filters: row 0 is the format filter, where choice 1 is MP3 only; row 1
        // is the size filter, where choice 1 is over 0.5 MB.
        AppHost.click(list, 4);
        AppHost.click(list, 0);
        AppHost.click(list, 1); // MP3 only
        AppHost.click(list, 1);
        AppHost.click(list, 1); // larger than 0.5 MB
        assertEquals(Arrays.asList("Format filter, MP3 only", "Size filter, Larger than 0.5 MB"), AppHost.rows(list));
        list.onBackPressed();
        list.onBackPressed();
        AppHost.click(list, 1);
        // The WAVs fail the format filter and Small fails the size filter, leaving only Big.
        assertEquals(Arrays.asList("Big.mp3, Unknown singer"), AppHost.rows(list));
    }

    @Test
    public void sleepTimerAlarmPausesPlaybackAndOffCancelsIt() {
        MusicList list = playFirstSong();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE));
        AppHost.click(list, SETTINGS);
        AppHost.click(list, 1);
        AppHost.click(list, 2); // 10 minutes
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        // Ten minutes is 600 000 ms; the 5 s tolerance covers the time the test takes to run.
        assertEquals(600_000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 5_000);

        AppHost.click(list, 1);
        AppHost.click(list, 0); // Off
        // Choosing Off cancels the scheduled alarm.
        assertNull(alarms.peekNextScheduledAlarm());

        AppHost.click(list, 1);
        AppHost.click(list, 1); // 5 minutes
        // Firing the 5-minute alarm at once pauses playback.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        AppHost.settle();
        assertFalse(PlaybackManager.getInstance().getPlayerControl().isPlaying());
    }

    @Test
    public void shakeTurnsOnOnlyWithASensorAndAStrongShakePlaysTheNextSong() throws Exception {
        SensorManager sensors = (SensorManager) AppHost.app().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered so that shake can be turned on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        MusicList list = playFirstSong();
        AppHost.click(list, SETTINGS);
        // Shake is still off, so this shake leaves Alpha playing.
        shake(sensors, accelerometer);
        assertEquals("Alpha.wav", PlaybackManager.getInstance().getPlayerControl().getCurrentItem().getName());

        // A device refuses a listener when it has no accelerometer; Robolectric's sensor manager
        // accepts even a missing one, so the refusal is forced.
        shadowOf(sensors).setForceListenersToFail(true);
        // Row 2 toggles shake for next song.
        AppHost.click(list, 2);
        assertTrue(AppHost.spoken().contains("Failed to turn on shake, no motion sensor"));
        assertEquals("Shake for next song, Off", AppHost.rows(list).get(2));
        shadowOf(sensors).setForceListenersToFail(false);
        AppHost.click(list, 2);
        // The sensor check leaves only the service's own listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // Row 6 turns on speaking the song name on a switch, giving the spoken line checked below.
        AppHost.click(list, 6); // speak the name on switching
        AppHost.spoken();

        shake(sensors, accelerometer);
        assertEquals("Beta.wav", PlaybackManager.getInstance().getPlayerControl().getCurrentItem().getName());
        assertTrue(AppHost.spoken().contains("Next song: Beta.wav"));
        Vibrator vibrator = (Vibrator) AppHost.app().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate on shake is on by default, so the skip vibrates with this pattern.
        assertArrayEquals(new long[] {0, 50, 50, 60}, shadowOf(vibrator).getPattern());
    }

    /** Plays the first of the local songs from the launcher, as the user does, and returns to its main list. */
    private MusicList playFirstSong() {
        MusicList list = AppHost.startMusicList();
        AppHost.click(list, 1);
        AppHost.click(list, 0);
        AppHost.startNextActivity();
        AppHost.settle();
        assertTrue(PlaybackManager.getInstance().getPlayerControl().isPlaying());
        list.onBackPressed();
        return list;
    }

    /** A run of strong readings, each past the 70 ms the service waits between readings. */
    private static void shake(SensorManager sensors, Sensor accelerometer) throws InterruptedException {
        // Nine readings alternate between +200 and -200 on x, with gravity on z; the 100 ms sleep
        // is real time.
        for (int i = 0; i < 9; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {i % 2 == 0 ? 200f : -200f, 0f, 9.8f}).build());
            Thread.sleep(100);
        }
        AppHost.settle();
    }

    /**
     * Makes a file of the given length with no written content, enough for the size and format
     * filters.
     */
    private File bytes(String name, int length) throws Exception {
        File file = folder.newFile(name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }
}
