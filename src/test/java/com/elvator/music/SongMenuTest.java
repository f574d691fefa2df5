/*
 * Tests the rows of MusicPlayMenu, the menu opened by a long centre press on the playing screen or
 * on a song-list row. setUp registers Alpha with a length of 400 000 ms and Beta, and starts Alpha
 * playing with the song list below the playing screen. The tests pick menu rows by their text
 * through click, answer input dialogs through input, and check the speech, the media store,
 * started intents and broadcasts, and the service's media player, which is read by reflection.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The song menu (MusicPlayMenu) opened on a song, and what its rows do. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File alpha;
    private File beta;
    private MusicList list;
    private Activity playing;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        alpha = AppHost.wav(folder.getRoot(), "Alpha.wav", 2);
        beta = AppHost.wav(folder.getRoot(), "Beta.wav", 2);
        // 400 000 ms is 6:40, the length the time-jump test treats as the limit.
        AppHost.addSong(alpha, 400000);
        AppHost.addSong(beta, 3000);
        // Alpha plays in the playing screen; the song list stays below it.
        list = AppHost.startMusicList();
        AppHost.click(list, 1);
        AppHost.click(list, 0);
        playing = AppHost.startNextActivity();
        AppHost.settle();
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void menuOnThePlayingSongPausesResumesAndSetsTheSpeed() {
        MusicPlayMenu menu = openFromPlayingScreen();
        // The first row names the action for the current state, followed by the song.
        assertEquals("Pause, Alpha.wav", AppHost.rows(menu).get(0));

        click(menu, "Pause, Alpha.wav");
        assertFalse(mediaPlayer().isPlaying());
        assertEquals("Play, Alpha.wav", AppHost.rows(menu).get(0));
        click(menu, "Play, Alpha.wav");
        assertTrue(mediaPlayer().isPlaying());

        // Choosing Fast, 2 times sets speed 2 on the player, stores the choice as the enum ordinal
        // and closes the menu.
        click(menu, "Playback speed, Normal speed");
        click(menu, "Fast, 2 times");
        assertTrue(AppHost.spoken().contains("Speed set"));
        assertEquals(2f, mediaPlayer().getPlaybackParams().getSpeed(), 0f);
        assertEquals(PlaySpeed.FAST_2.ordinal(), MusicApplication.getInstance().getPlaySpeed());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void timeJumpRefusesEmptyBadlyFormedAndTooLongInputAndJumps() {
        MusicPlayMenu menu = openFromPlayingScreen();
        click(menu, "Jump to time");
        AppHost.spoken();
        // Each refusal is spoken and leaves the dialog open; 6:40 is the song's whole length.
        String[][] refused = {{"", "Input cannot be empty"}, {"1:2:3:4", "Input format error"},
                {"6:40", "Input exceeds the total length"}};
        for (String[] entry : refused) {
            input(entry[0]);
            assertEquals(Arrays.asList(entry[1]), AppHost.spoken());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // Digits without a colon are read as minutes and seconds: 0130 is 1:30, or 90 000 ms,
        // checked within 500 ms.
        input("0130");
        assertEquals(Arrays.asList("Jumped"), AppHost.spoken());
        assertEquals(90000, PlaybackManager.getInstance().getPlayerControl().getPosition(), 500);
    }

    @Test
    public void aJumpIntervalOfZeroListsNoOffsets() {
        MusicPlayMenu menu = openFromPlayingScreen();
        click(menu, "Jump by interval");
        // The interval list shows 27 rows before the interval changes.
        assertEquals(27, AppHost.rows(menu).size());
        click(menu, "Jump interval, 15 seconds");
        // An interval of 0 leaves only the interval row itself.
        input("0");
        assertEquals(Arrays.asList("Jump interval, 0 seconds"), AppHost.rows(menu));
    }

    @Test
    public void aMenuForAnItemThatIsNotALocalSongCloses() {
        // A content URI item is not a local file, so the menu finishes as soon as it is set up.
        PlaybackManager.getInstance().setPlaylist(Arrays.asList(new UriItem(Uri.parse("content://media/external/audio/media/1"), "Alpha")), -1);
        Intent intent = new Intent(AppHost.app(), MusicPlayMenu.class).putExtra("positiontoplay", 0);
        // setup runs the menu through create, start and resume.
        assertTrue(Robolectric.buildActivity(MusicPlayMenu.class, intent).setup().get().isFinishing());
    }

    @Test
    public void addToPlaylistCreatesOneAddsToAnExistingOneAndRefusesDuplicates() {
        MusicPlayMenu menu = openFromPlayingScreen();
        click(menu, "Add to playlist");
        // New playlist with the name Mine creates it and adds Alpha.
        click(menu, "New playlist");
        input("Mine");
        assertTrue(AppHost.spoken().contains("Added successfully"));

        click(menu, "Add to playlist");
        // Alpha is already in Mine, so adding it again is refused.
        click(menu, "Mine");
        assertTrue(AppHost.spoken().contains("Song already in playlist"));
        click(menu, "New playlist");
        input("Mine");
        assertTrue(AppHost.spoken().contains("Playlist already exists"));

        // Beta, from a long press on it in the song list, goes after Alpha.
        menu = openFromSongList(1);
        click(menu, "Add to playlist");
        click(menu, "Mine");
        // Play orders 1 and 2 show Beta appended after Alpha.
        assertEquals(Arrays.asList("Alpha.wav 1", "Beta.wav 2"), members());
    }

    @Test
    public void deleteConfirmedRemovesTheSongAndTheSongListDropsIt() {
        MusicPlayMenu menu = openFromSongList(1);
        click(menu, "Delete");
        assertTrue(AppHost.spoken().contains("Delete this song?"));
        // Confirms the delete question, which takes no typed text.
        AppHost.answerDialog(null);
        AppHost.settle();

        assertFalse(beta.exists());
        // The song's media-store row is gone as well as its file.
        try (Cursor c = list.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data=?", new String[] {beta.getAbsolutePath()}, null)) {
            assertEquals(0, c.getCount());
        }
        assertTrue(menu.isFinishing());
        // The menu's result is handed to the list, which then reloads without Beta.
        shadowOf(list).receiveResult(new Intent(list, MusicPlayMenu.class), shadowOf(menu).getResultCode(),
                shadowOf(menu).getResultIntent());
        assertEquals(Arrays.asList("Alpha.wav, Unknown singer"), AppHost.rows(list));
    }

    @Test
    public void otherRowsHandTheSongOnToTheirTargets() {
        MusicPlayMenu menu = openFromPlayingScreen();
        // Starting an activity that nothing handles now fails, so Open folder asks for the missing
        // app.
        shadowOf(AppHost.app()).checkActivities(true);
        click(menu, "Open folder");
        assertTrue(AppHost.spoken().contains("Please install the toolbox app"));

        // SIM2 is sent as slot 1.
        click(menu, "Set as SIM2 ringtone");
        assertTrue(AppHost.spoken().contains("Phone ringtone set"));
        assertEquals(alpha.getAbsolutePath(), ringtonePath());
        Intent broadcast = shadowOf(AppHost.app()).getBroadcastIntents().get(0);
        assertEquals(1, broadcast.getIntExtra("slotId", -1));
        assertEquals(alpha.getAbsolutePath(), broadcast.getStringExtra("path"));

        // A fresh menu on the playing song, for the A-B rereading rows.
        menu = openFromPlayingScreen();
        click(menu, "A-B rereading");
        click(menu, "Manual rereading");
        Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals("ManualRereading", started.getStringExtra("launch_mode"));
        assertEquals(alpha.getAbsolutePath(), started.getStringExtra("MusicPathName"));
    }

    @Test
    public void clipIsOfferedOnlyForAFileWithAnAudioTrack() {
        // Without an audio track registered with ShadowMediaExtractor, the menu offers no Clip
        // row.
        assertFalse(AppHost.rows(openFromPlayingScreen()).contains("Clip"));
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(alpha.getAbsolutePath()), format, new byte[0]);
        MusicPlayMenu menu = openFromPlayingScreen();
        click(menu, "Clip");
        assertEquals("AudioEdit", shadowOf(AppHost.app()).getNextStartedActivity().getStringExtra("launch_mode"));
    }

    /** A long press of the centre key on the playing screen. */
    private MusicPlayMenu openFromPlayingScreen() {
        longPressCentre(playing);
        return (MusicPlayMenu) AppHost.startNextActivity();
    }

    /** A long press of the centre key on row n of the song list (request 8). */
    private MusicPlayMenu openFromSongList(int row) {
        // Cleared so that startNextActivity returns the menu and not an activity started earlier.
        shadowOf(AppHost.app()).clearNextStartedActivities();
        list.mListView.setSelectedPosition(row);
        longPressCentre(list);
        return (MusicPlayMenu) AppHost.startNextActivity();
    }

    private void longPressCentre(Activity activity) {
        long t = SystemClock.uptimeMillis();
        // The key goes straight to onKeyDown and onKeyUp, with the up 2000 ms after the down,
        // which makes it a long press.
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(t, t + 2000, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        AppHost.idle();
        // Drops what opening the menu spoke.
        AppHost.spoken();
    }

    private void click(MusicPlayMenu menu, String row) {
        // Finds the row by its text; a failed lookup reports the rows that were present.
        int n = AppHost.rows(menu).indexOf(row);
        assertTrue(row + " in " + AppHost.rows(menu), n >= 0);
        AppHost.click(menu, n);
        AppHost.settle();
    }

    /** Types into the input dialog shown and presses OK. */
    private void input(String text) {
        AppHost.answerDialog(text);
        AppHost.settle();
    }

    private MediaPlayer mediaPlayer() {
        // Reaches the service's player field and then that player's mediaPlayer field.
        Object player = ReflectionHelpers.getField(AppHost.service.get(), "player");
        return ReflectionHelpers.getField(player, "mediaPlayer");
    }

    private List<String> members() {
        List<String> members = new ArrayList<>();
        // Reads playlist 1's members in play order as "name order", for example "Beta.wav 2".
        try (Cursor c = list.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", 1),
                new String[] {"_display_name", "play_order"}, null, null, "play_order")) {
            while (c.moveToNext()) {
                members.add(c.getString(0) + " " + c.getInt(1));
            }
        }
        return members;
    }

    private String ringtonePath() {
        // Resolves the default ringtone URI to the file path stored behind it.
        try (Cursor c = list.getContentResolver().query(RingtoneManager.getActualDefaultRingtoneUri(list, RingtoneManager.TYPE_RINGTONE),
                new String[] {"_data"}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
