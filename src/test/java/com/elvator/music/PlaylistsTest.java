/*
 * Exercises the playlists screen of MusicList under Robolectric, covering creating, adding songs
 * to, removing from, viewing, playing and deleting playlists kept in the media store, and the
 * launcher's last-played row. Each test starts from three WAV songs written to a temporary folder
 * and registered through AppHost. It then drives the screens with AppHost clicks, synthetic key
 * presses and a right fling. Results are checked through the visible rows, the spoken messages,
 * media-store row counts and the PlaybackManager singleton. Helpers write playlists straight into
 * the media store, so a test begins from a known set of playlists and members.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The playlists screen and its operations, and the last-played row. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Written and registered afresh in setUp for each test.
     */
    private File alpha, beta, gamma;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // Statics outlive a test method: no player from the previous one.
        PlaybackManager.getInstance().setPlayerControl(null);
        // An empty playlist with index -1 leaves no current item, so nothing from an earlier test
        // can be resumed.
        PlaybackManager.getInstance().setPlaylist(Collections.emptyList(), -1);
        alpha = song("Alpha.wav");
        beta = song("Beta.wav");
        gamma = song("Gamma.wav");
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void createRefusesEmptyAndExistingNames() {
        MusicList list = AppHost.startMusicList();
        // Launcher row 3 opens the playlists screen; with no playlists stored, its only row is the
        // create row.
        AppHost.click(list, 3);
        assertEquals(Arrays.asList("Create playlist"), AppHost.rows(list));

        AppHost.click(list, 0);
        // Called to drop what was spoken so far, so the next call holds only the dialog's answer.
        AppHost.spoken();
        // A name of only spaces counts as empty.
        AppHost.answerDialog("  ");
        assertEquals(Arrays.asList("Input cannot be empty"), AppHost.spoken());
        AppHost.answerDialog("Road");
        assertEquals("Playlist created", AppHost.spoken().get(0));

        AppHost.click(list, 3);
        assertEquals(Arrays.asList("Road", "Create playlist"), AppHost.rows(list));
        // Road now sits at row 0, which moves the create row to 1.
        AppHost.click(list, 1);
        AppHost.spoken();
        AppHost.answerDialog("Road");
        assertEquals(Arrays.asList("Playlist already exists"), AppHost.spoken());
        // The refused duplicate inserted no second playlist row.
        assertEquals(1, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void addSongsToThePlayingPlaylistByFlingAndByLongCentrePress() {
        // Road holds only Alpha, so Beta and Gamma are the songs left to add.
        long road = playlist("Road", alpha);
        MusicList list = openPlaylist();
        // Play playlist starts the playing screen; settle lets the player start Alpha.
        AppHost.click(list, 0);
        AppHost.startNextActivity();
        AppHost.settle();
        assertEquals(alpha.getPath(), PlaybackManager.getInstance().getPlayerControl().getCurrentItem().getLabel());

        // Add songs, the folder row, one song, right fling.
        AppHost.click(list, 1);
        // Two rows: all songs at 0 and the songs' folder at 1.
        assertEquals(2, AppHost.rows(list).size());
        AppHost.click(list, 1);
        // Kept so that the select screen's result can be handed back to the list later.
        Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
        MusicSelectActivity select = (MusicSelectActivity) AppHost.startNextActivity();
        assertEquals(Arrays.asList("Select all", "Beta.wav, Unknown singer   Not selected",
                "Gamma.wav, Unknown singer   Not selected"), AppHost.rows(select));
        // Row 2 is Gamma; the click marks it selected.
        AppHost.click(select, 2);
        AppHost.spoken();
        fling(select);
        assertEquals(Arrays.asList("1 songs added"), AppHost.spoken());
        assertTrue(select.isFinishing());
        // Alpha plus the added Gamma.
        assertEquals(2, count(members(road)));
        // The playing list is refreshed and keeps its song.
        assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());
        assertEquals(alpha.getPath(), PlaybackManager.getInstance().getPlayerControl().getCurrentItem().getLabel());

        // The candidates are reloaded without the added song.
        shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
        // Only Beta is left to add from the folder.
        assertTrue(AppHost.rows(list).get(1).endsWith(", 1 songs"));

        // All songs, select all, long centre press, after the player let its song go (as deleting
        // the playing song does): nothing is left to add, so back to the options.
        PlaybackManager.getInstance().getPlayerControl().release();
        AppHost.click(list, 0);
        select = (MusicSelectActivity) AppHost.startNextActivity();
        AppHost.click(select, 0);
        AppHost.spoken();
        // Ten repeats make a held press: the first message is spoken while held, the second on
        // release.
        press(select, KeyEvent.KEYCODE_DPAD_CENTER, 10);
        assertEquals(Arrays.asList("1 songs selected, release to confirm", "1 songs added"), AppHost.spoken());
        // Beta was the last song missing, so Road now holds all three.
        assertEquals(3, count(members(road)));
        shadowOf(list).receiveResult(request, Activity.RESULT_CANCELED, null);
        // With nothing left to add, the list falls back to the playlist options, whose first row
        // is Play playlist.
        assertEquals("Play playlist", AppHost.rows(list).get(0));
    }

    @Test
    public void removeSongsThenViewTheRestAndPlayAnEmptyPlaylist() {
        // Road, created first, is the playlist that openPlaylist opens.
        long road = playlist("Road", alpha, beta);
        // A second playlist with no members, for the empty-play case.
        playlist("Empty");
        MusicList list = openPlaylist();
        // Remove songs lists Road's two members.
        AppHost.click(list, 2);
        MusicSelectActivity select = (MusicSelectActivity) AppHost.startNextActivity();
        assertEquals(2, AppHost.rows(select).size());
        // Row 0 is Alpha, since only Beta remains afterwards.
        AppHost.click(select, 0);
        AppHost.spoken();
        fling(select);
        assertEquals(Arrays.asList("1 songs removed"), AppHost.spoken());
        assertEquals(1, count(members(road)));

        // View playlist lists the remaining member.
        AppHost.click(list, 3);
        assertEquals(Arrays.asList("Beta.wav, Unknown singer"), AppHost.rows(list));
        // The first back leaves the view, the second leaves Road's options for the list of
        // playlists.
        list.onBackPressed();
        list.onBackPressed();
        // Row 1 of that list is Empty; its options open.
        AppHost.click(list, 1);
        AppHost.spoken();
        // Playing an empty playlist speaks a message instead of starting playback.
        AppHost.click(list, 0);
        assertEquals(Arrays.asList("No songs in playlist"), AppHost.spoken());
    }

    @Test
    public void deleteAsksAndStopsThePlayerOnlyWhenConfirmed() {
        playlist("Road", alpha);
        MusicList list = openPlaylist();
        AppHost.click(list, 0);
        // The playing screen closes at once, but the player keeps playing, as the cancel branch
        // below relies on.
        AppHost.startNextActivity().finish();
        AppHost.settle();

        // button2 cancels first, so the playlist and the playing song survive it; button1 then
        // confirms.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            AppHost.click(list, 4);
            // The confirmation is an activity started for a result, and its result code is fed
            // back to the list.
            Intent request = shadowOf(list).peekNextStartedActivityForResult().intent;
            Activity dialog = AppHost.startNextActivity();
            assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("Delete playlist Road?"));
            dialog.findViewById(button).performClick();
            assertTrue(dialog.isFinishing());
            shadowOf(list).receiveResult(request, shadowOf(dialog).getResultCode(), null);
            // The player still plays only after the cancel; confirming stops it.
            assertEquals(button == android.R.id.button2, PlaybackManager.getInstance().getPlayerControl().isPlaying());
        }
        assertTrue(AppHost.spoken().contains("Deleted successfully"));
        // Only the create row is left once Road is deleted.
        assertEquals(Arrays.asList("Create playlist"), AppHost.rows(list));
        assertEquals(0, count(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void lastPlayedRowResumesTheSongInItsPlaylist() {
        long road = playlist("Road", gamma);
        MusicList list = openPlaylist();
        AppHost.click(list, 0);
        Activity playing = AppHost.startNextActivity();
        AppHost.settle();
        // Playback advances about 4.5 s before the pause, putting the paused point near 4500 ms.
        ShadowLooper.idleMainLooper(4500, TimeUnit.MILLISECONDS);
        press(playing, KeyEvent.KEYCODE_DPAD_CENTER, 0); // pause
        assertFalse(PlaybackManager.getInstance().getPlayerControl().isPlaying());
        playing.finish();
        list.finish();

        MusicList launcher = AppHost.startMusicList();
        // Row 7 of the launcher shows the last-played file's name.
        assertEquals("Gamma.wav", AppHost.rows(launcher).get(7));
        AppHost.spoken();
        press(launcher, KeyEvent.KEYCODE_DPAD_UP, 0);
        // The announcement names the song without its extension.
        assertEquals(Arrays.asList("Last played: Gamma"), AppHost.spoken());

        AppHost.click(launcher, 7);
        Intent intent = shadowOf(launcher).peekNextStartedActivityForResult().intent;
        // The intent carries Gamma's index in Road, 0, and the stored position of 4000 ms.
        assertEquals(0, intent.getIntExtra("positiontoplay", -1));
        assertEquals(4000, intent.getIntExtra("LastPosition", -1));
        AppHost.startNextActivity();
        AppHost.settle();
        // Resuming restores the playlist the song came from, not just the song.
        assertEquals(road, PlaybackManager.getInstance().getPlaylistId());
        assertEquals(gamma.getPath(), PlaybackManager.getInstance().getPlayerControl().getCurrentItem().getLabel());
        // Resumed 2 s before the paused point.
        assertEquals(2500, PlaybackManager.getInstance().getPlayerControl().getPosition(), 100);
    }

    /**
     * Writes a WAV named name into the temporary folder and registers it with AppHost.
     */
    private File song(String name) throws Exception {
        File file = AppHost.wav(folder.getRoot(), name, 1);
        AppHost.addSong(file, 8000);
        return file;
    }

    /** A playlist in the media store with these songs. */
    private long playlist(String name, File... songs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // The new playlist's id is the last path segment of the URI returned by the insert.
        long id = Long.parseLong(AppHost.app().getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values).getLastPathSegment());
        for (int i = 0; i < songs.length; i++) {
            // Finds the song's audio id by its file path; moveToFirst assumes the song was
            // registered.
            try (Cursor c = AppHost.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{"_id"}, "_data=?", new String[]{songs[i].getPath()}, null)) {
                c.moveToFirst();
                ContentValues member = new ContentValues();
                member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, c.getLong(0));
                // Play order follows argument order, starting at 0.
                member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i);
                AppHost.app().getContentResolver().insert(members(id), member);
            }
        }
        return id;
    }

    /** The launcher, Playlists, the first playlist: its options. */
    private MusicList openPlaylist() {
        MusicList list = AppHost.startMusicList();
        AppHost.click(list, 3);
        AppHost.click(list, 0);
        assertEquals(Arrays.asList("Play playlist", "Add songs", "Remove songs", "View playlist", "Delete playlist"),
                AppHost.rows(list));
        return list;
    }

    /**
     * The member table of one playlist on the external volume.
     */
    private static android.net.Uri members(long playlist) {
        return MediaStore.Audio.Playlists.Members.getContentUri("external", playlist);
    }

    /**
     * Counts rows with every column and no selection.
     */
    private static int count(android.net.Uri uri) {
        try (Cursor c = AppHost.app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** A key pressed through the window, held for that many repeats. */
    private static void press(Activity activity, int keyCode, int repeats) {
        // All events share the down time t; each repeat comes 50 ms after the last with repeat
        // count i. With 10 repeats there are 11 downs and the up comes at 1000 ms; with 0 there is
        // one down and the up comes at 50 ms, a short press.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= repeats; i++) {
            activity.dispatchKeyEvent(new KeyEvent(t, t + 50L * i, KeyEvent.ACTION_DOWN, keyCode, i));
        }
        activity.dispatchKeyEvent(new KeyEvent(t, t + (repeats > 0 ? 1000 : 50), KeyEvent.ACTION_UP, keyCode, 0));
        AppHost.idle();
    }

    /** A quick swipe to the right over the list. */
    private static void fling(MusicSelectActivity activity) {
        View list = activity.mListView;
        long t = SystemClock.uptimeMillis();
        // Moves along y = 100 from x = 10 to x = 300, 290 pixels to the right.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}};
        for (int i = 0; i < moves.length; i++) {
            // The events are 10 ms apart, so the whole swipe takes 30 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, moves[i][0], moves[i][1], 100, 0));
        }
        AppHost.idle();
    }
}
