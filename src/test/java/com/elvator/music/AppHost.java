package com.elvator.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.Speaker;
import com.elvator.stubs.media.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The host's part under Robolectric: the media store filled from audio files, granted
 * permissions, mounted storage, and the screens and services the app starts.
 */
public class AppHost {
    /**
     * Index of the first Speaker log entry not yet returned by spoken(). prepare() sets it back to
     * 0.
     */
    private static int spokenSeen;
    /**
     * Never reset, so every startCommand gets a new, higher id, even across tests.
     */
    private static int startId;
    /**
     * Stays null until the first MusicPlayService start intent is drained. prepare() clears it so
     * each test creates its own service.
     */
    public static ServiceController<MusicPlayService> service;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the media store and grants what the app asks for. */
    public static void prepare() {
        // Robolectric builds the media store provider and registers it under the "media"
        // authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Granted up front, so the app's permission checks pass without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        spokenSeen = 0;
        service = null;
        // Statics outlive a test method: no screen left open by the previous one hears the player.
        PlaybackManager.getInstance().setPlayStateListener(null);
        PlaybackManager.getInstance().setFinishCallback(null);
    }

    /** Puts a song in the media store and gives the media player its duration. */
    public static void addSong(File file, long durationMs) {
        // The media player shadow gets this song's duration from this entry, with no preparation
        // delay. The int cast wraps for durations past Integer.MAX_VALUE ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        MediaStoreProvider.addAudioFile(app().getContentResolver(), file, durationMs);
    }

    /** Adds every audio file of a folder, with its real length for WAV and AIFF files. */
    public static List<File> addSongs(File dir) {
        // The match ignores case, and "aiff?" accepts both .aif and .aiff. Subfolders are not
        // searched.
        File[] files = dir.listFiles((d, name) -> name.matches("(?i).*\\.(mp3|wav|m4a|aac|ogg|flac|aiff?)$"));
        // listFiles gives null when dir is not a readable directory; that gives an empty list.
        List<File> songs = new ArrayList<>(Arrays.asList(files == null ? new File[0] : files));
        // Sorted by path, because listFiles returns names in no fixed order and the store should
        // be filled the same way every run.
        songs.sort(null);
        for (File song : songs) {
            addSong(song, durationOf(song));
        }
        return songs;
    }

    /** Writes a silent WAV file of that many seconds (8 kHz, 8 bit, mono). */
    public static File wav(File dir, String name, int seconds) throws java.io.IOException {
        File file = new File(dir, name);
        // At 8 kHz with one byte per mono frame, a second is 8000 bytes, so 2 s is 16000 bytes.
        byte[] silence = new byte[8000 * seconds];
        // Unsigned 8-bit samples centre on 128, so 128 is silence and 0 would be full negative.
        Arrays.fill(silence, (byte) 128);
        // The arguments are rate, sample bits, channels, unsigned, and little-endian.
        AudioFormat format = new AudioFormat(8000, 8, 1, false, false);
        // The stream length is counted in frames, and a frame here is one byte.
        AudioSystem.write(new AudioInputStream(new java.io.ByteArrayInputStream(silence), format, silence.length),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    static long durationOf(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            // Frames to milliseconds: 16000 frames at 8000 frames/s gives 2000 ms.
            return (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate());
        } catch (Exception e) {
            // Compressed audio: its length at 128 kbit/s.
            return Math.max(1000, file.length() * 8 / 128);
        }
    }

    /** Starts the launcher screen as Android does, and the playback service it asks for. */
    public static MusicList startMusicList() {
        MusicList list = Robolectric.buildActivity(MusicList.class).setup().get();
        // Robolectric only queues the activity's startService intents; this drains them.
        startRequestedServices();
        return list;
    }

    /** Creates the playback service on its first start and hands it every later start, as Android does. */
    public static void startRequestedServices() {
        Intent intent;
        // Each call takes an intent off the queue. Intents for other services are taken and
        // dropped.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null && MusicPlayService.class.getName().equals(intent.getComponent().getClassName())) {
                // As on Android, the service is created once. Later intents only reach
                // startCommand.
                if (service == null) {
                    service = Robolectric.buildService(MusicPlayService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, ++startId);
            }
        }
        // Runs the main-looper work the service posted while starting.
        idle();
    }

    /** Builds the screen the app started last, or returns null. */
    public static Activity startNextActivity() {
        // The intent is consumed, so a second call with no new start returns null.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The new screen may itself have asked for the playback service.
            startRequestedServices();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        // Runs only tasks due at the current looper time. The looper clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's own threads (player, tasks) finish their work and the main looper run it. */
    public static void settle() {
        // About 300 ms of real time in ten rounds. Background threads post results in between, and
        // each idle runs them. Longer work needs repeated calls.
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Puts back the interrupt flag; the loop still finishes.
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    /** Clicks row n (from 0) of a list screen. */
    public static void click(ListTouchFormActivity activity, int n) {
        // There is no row view; the position and the id are both n.
        activity.mListView.performItemClick(null, n, n);
        idle();
    }

    /** The rows of a list screen as shown. */
    public static List<String> rows(ListTouchFormActivity activity) {
        List<String> rows = new ArrayList<>();
        for (MenuItem item : activity.mItemList) {
            rows.add(item.getCommonTitle());
        }
        return rows;
    }

    /** The texts a screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // TextViews with empty text are skipped. EditText and Button count as TextViews. The order
        // is depth-first.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Answers the latest dialog: types the text, when given, into its EditText and presses its
     * first button (OK), then lets the main looper run.
     */
    public static void answerDialog(String text) {
        // A breadth-first walk over a list that grows while it is read. The index loop, unlike an
        // iterator, allows the adds. A dialog must be showing, or getLatestDialog gives null.
        List<View> views = new ArrayList<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // Every EditText met before the first Button gets the text.
            if (view instanceof EditText && text != null) {
                ((EditText) view).setText(text);
            } else if (view instanceof Button) {
                view.performClick();
                // Stops after the first button, so no other button is pressed.
                break;
            }
            for (int k = 0; view instanceof ViewGroup && k < ((ViewGroup) view).getChildCount(); k++) {
                views.add(((ViewGroup) view).getChildAt(k));
            }
        }
        idle();
    }

    /** What was spoken since the last call. */
    public static List<String> spoken() {
        List<String> said = new ArrayList<>();
        // Speaker writes each phrase under its TAG, and ShadowLog records it.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Speaker.TAG);
        for (int i = spokenSeen; i < logs.size(); i++) {
            said.add(logs.get(i).msg);
        }
        // The next call starts after these entries.
        spokenSeen = logs.size();
        return said;
    }
}
