/*
 * Drives the music list through Robolectric against a media store that AppHost fills with silent
 * WAV files. It checks the local songs list, the folder list, the search dialog, the format, size
 * and sort settings, and the playing screen opened from a song row. Each test starts on the
 * launcher's main menu, where row 0 opens search, row 1 local songs and row 2 folders, and reads
 * rows as "name, singer" text. Most assertions count on the two setup songs: Alpha is 60 s long
 * and modified at 1000 s, and Beta is 70 s long and modified at 2000 s.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Local songs, by folder, by search, and one played in the playing screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalSongsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The temporary folder is the storage root, so folder labels are relative to it.
        ShadowEnvironment.setExternalStorageDirectory(folder.getRoot().toPath());
        // The player of an earlier test of this class must not count as running.
        PlaybackManager.getInstance().setPlayerControl(null);
        // Alpha's earlier modification time puts it after Beta when songs are listed newest first,
        // and Beta's 70 s gives the 01:10 shown on the playing screen.
        song(folder.getRoot(), "Alpha.wav", 60, 1000);
        song(folder.getRoot(), "Beta.wav", 70, 2000);
    }

    @After
    public void tearDown() {
        // Media info registered with the shadow player is static, so it is cleared after each
        // test.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void allSongsListedAndOnePlaysOnThePlayingScreen() {
        ContentValues artist = new ContentValues();
        artist.put(MediaStore.Audio.Media.ARTIST, "Bob");
        // Only Beta gets an artist, so Alpha keeps the "Unknown singer" label.
        AppHost.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artist,
                MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{"Beta.wav"});
        MusicList list = AppHost.startMusicList();

        // Row 1 of the main menu opens local songs.
        AppHost.click(list, 1);
        assertEquals(Arrays.asList("Alpha.wav, Unknown singer", "Beta.wav, Bob"), AppHost.rows(list));

        // Row 1 is now Beta, and clicking it starts the playing screen.
        AppHost.click(list, 1);
        MusicPlayUI ui = (MusicPlayUI) AppHost.startNextActivity();
        assertEquals("Beta.wav", ui.musicNameView.getText().toString());
        // Beta's 70 s is shown as minutes and seconds, 01:10.
        assertEquals("01:10", ui.durationView.getText().toString());
        assertEquals(0, ui.seekBar.getProgress());
        // Two seconds of main-looper time move the seek bar to 2000, so its progress counts
        // milliseconds of the song, and the time label follows with 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2000, ui.seekBar.getProgress());
        assertEquals("00:02", ui.currentTimeView.getText().toString());

        ui.finish();
        list.onBackPressed();
        AppHost.idle();
        // Back on the main menu, the list now offers a row titled with the musicui string.
        assertTrue(AppHost.rows(list).contains(list.getString(com.elvator.music.kc.R.string.musicui)));
    }

    @Test
    public void foldersListSongCountsUnderLabelsRelativeToTheStorageRoot() throws Exception {
        // A subfolder of the storage root that holds one song gives the folder list a second
        // entry.
        File pop = new File(folder.getRoot(), "Music/Pop");
        assertTrue(pop.mkdirs());
        song(pop, "Gamma.wav", 1, 3000);
        MusicList list = AppHost.startMusicList();

        AppHost.click(list, 2);
        // Songs directly in the root are labelled "Root folder", and other folders by their path
        // relative to the root; the count says "songs" even for one.
        assertEquals(Arrays.asList("Root folder, 2 songs", "Music/Pop, 1 songs"), AppHost.rows(list));

        AppHost.click(list, 1);
        assertEquals(Collections.singletonList("Gamma.wav, Unknown singer"), AppHost.rows(list));
        // Opening Gamma starts the playing screen at position 0, and the manager holds a playlist
        // under id -2 whose first song is Gamma.
        AppHost.click(list, 0);
        Intent play = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(MusicPlayUI.class.getName(), play.getComponent().getClassName());
        assertEquals(0, play.getIntExtra("positiontoplay", -1));
        assertEquals(-2L, PlaybackManager.getInstance().getPlaylistId());
        assertEquals("Gamma.wav", ((LocalSongItem) PlaybackManager.getInstance().getPlaylist().get(0)).getDisplayName());
    }

    @Test
    public void searchListsMatchesSpeaksNoMatchAndRefusesAnEmptyEntry() {
        MusicList list = AppHost.startMusicList();
        List<String> mainRows = AppHost.rows(list);
        AppHost.spoken();

        // A text of only spaces counts as empty: the dialog stays open and the empty-input message
        // is spoken.
        Dialog empty = search(list, "  ");
        assertTrue(empty.isShowing());
        assertTrue(AppHost.spoken().contains(list.getString(com.elvator.support.R.string.input_cannot_be_emp)));

        empty.dismiss();
        // With no match, the no-related-songs message is spoken and the list stays on the main
        // menu.
        search(list, "zzz");
        assertTrue(AppHost.spoken().contains(list.getString(com.elvator.music.kc.R.string.no_related_songs_fo)));
        assertEquals(mainRows, AppHost.rows(list));

        // Search matches part of a name: "et" is in Beta.wav but not in Alpha.wav.
        search(list, "et");
        assertEquals(Collections.singletonList("Beta.wav, Unknown singer"), AppHost.rows(list));
    }

    @Test
    public void formatSizeAndSortSettingsShapeTheList() throws Exception {
        // Cee has the only .mp3 name, is the shortest at 1 s and is the oldest at 500 s, so each
        // setting below either picks it out or leaves it.
        song(folder.getRoot(), "Cee.mp3", 1, 500);
        MusicList list = AppHost.startMusicList();
        MusicApplication app = MusicApplication.getInstance();

        assertEquals(Arrays.asList("Alpha.wav", "Beta.wav", "Cee.mp3"), localSongs(list));
        // With name order off, songs come newest first by modification time: Beta at 2000 s, Alpha
        // at 1000 s, then Cee at 500 s.
        app.setSongOrderByDisplayName(false);
        assertEquals(Arrays.asList("Beta.wav", "Alpha.wav", "Cee.mp3"), localSongs(list));

        // Format filter 2 keeps only the .mp3 name.
        app.setAllSongFilter(2);
        assertEquals(Collections.singletonList("Cee.mp3"), localSongs(list));
        app.setAllSongFilter(1);
        // Format filter 1 with size filter 2 keeps only Beta, the 70 s WAV, and drops Alpha's
        // smaller 60 s file.
        app.setAllSongFilterBySize(2);
        assertEquals(Collections.singletonList("Beta.wav"), localSongs(list));

        // Size filter 3 leaves no song, so opening local songs keeps the main menu and only the
        // no-songs message is spoken.
        app.setAllSongFilterBySize(3);
        List<String> mainRows = AppHost.rows(list);
        // Read once and discarded, so the next read of spoken text holds only what the click says.
        AppHost.spoken();
        AppHost.click(list, 1);
        assertEquals(mainRows, AppHost.rows(list));
        assertEquals(Collections.singletonList(list.getString(com.elvator.music.kc.R.string.no_local_songs_foun)), AppHost.spoken());
    }

    /** A silent WAV of that many seconds, modified at that time (s), in the media store. */
    private static void song(File dir, String name, int seconds, long modifiedSec) throws Exception {
        File file = AppHost.wav(dir, name, seconds);
        // File times are in milliseconds, hence the factor 1000; addSong takes the duration in
        // milliseconds as well.
        assertTrue(file.setLastModified(modifiedSec * 1000));
        AppHost.addSong(file, seconds * 1000L);
    }

    /** Opens "local songs" from the main menu, returns the names listed, and goes back. */
    private static List<String> localSongs(MusicList list) {
        AppHost.click(list, 1);
        List<String> names = new ArrayList<>();
        for (String row : AppHost.rows(list)) {
            // Keeps the text before the first comma, which is the name without its singer.
            names.add(row.substring(0, row.indexOf(',')));
        }
        // Back and an idle return the list to the main menu, ready for the next call.
        list.onBackPressed();
        AppHost.idle();
        return names;
    }

    /** Opens the search dialog from the main menu, types the text and presses OK. */
    private static Dialog search(MusicList list, String text) {
        AppHost.click(list, 0);
        // The dialog is taken before it is answered, so the caller can still check whether it
        // stayed open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.answerDialog(text);
        return dialog;
    }
}
