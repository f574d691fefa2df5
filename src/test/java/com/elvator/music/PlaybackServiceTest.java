/*
 * Drives MusicPlayService the way other apps and the system do. It uses intents started through
 * send(), media-button, phone-state and call broadcasts, and the shadow audio manager's focus
 * listener. Each test reads the outcome from the player control registered with PlaybackManager
 * and from its playlist, so setUp first empties the shared song list, playlist and control. The
 * three songs are 1 s WAV files recorded as 20 s long, and only Gamma has a singer, Bob. advance()
 * runs the main looper, so song ends, seeks and errors happen at chosen points.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The playback service driven by other apps' intents, media buttons and calls. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The play-mode tests write their settings through this.
     */
    private final MusicApplication app = MusicApplication.getInstance();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The static song list and the playlist are emptied so no test sees songs that an earlier
        // one loaded.
        LocalSongs.songs.clear();
        PlaybackManager.getInstance().setPlaylist(Collections.emptyList(), -1);
        PlaybackManager.getInstance().setPlayerControl(null);
        for (String name : new String[]{"Alpha.wav", "Beta.wav", "Gamma.wav"}) {
            AppHost.addSong(AppHost.wav(folder.getRoot(), name, 1), 20000);
        }
        ContentValues artist = new ContentValues();
        artist.put(MediaStore.Audio.Media.ARTIST, "Bob");
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artist, "_display_name = 'Gamma.wav'", null);
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    /** Starts the service with an intent as another app does (extras in name, value pairs). */
    private static void send(String action, Object... extras) {
        Intent intent = new Intent(action).setClassName(AppHost.app(), MusicPlayService.class.getName());
        // Values are Integer or String, and a null value adds no extra, so a search can leave out
        // the name or the singer.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else if (extras[i + 1] != null) {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        AppHost.app().startService(intent);
        // On Robolectric, startService only records the intent; AppHost then starts the requested
        // services.
        AppHost.startRequestedServices();
    }

    /** A voice search by name and/or singer; the service searches on its own thread. */
    private static void search(String name, String singer) {
        // searchType 0 searches by name and singer; searchType 1, used elsewhere, loads every
        // song.
        send("com.elvator.dmvoice.searchmusic", "searchType", 0, "songname", name, "singer", singer);
        AppHost.settle();
    }

    private static void broadcast(Intent intent) {
        AppHost.app().sendBroadcast(intent);
        AppHost.idle();
    }

    private static void mediaKey(int action, int keyCode) {
        broadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
    }

    private static void phone(String state) {
        broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private static PlaybackManager.PlayerControl control() {
        return PlaybackManager.getInstance().getPlayerControl();
    }

    private static String playing() {
        SongItemWrapper item = control().getCurrentItem();
        // The label is a path, so only the file name is returned; the result is null when nothing
        // is current.
        return item == null ? null : new File(item.getLabel()).getName();
    }

    /** Where the playing song is in the service's list. */
    private static int index() {
        return PlaybackManager.getInstance().getPlaylist().indexOf(control().getCurrentItem().getLocalSong());
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void voiceSearchPlaysTheMatchOrARandomSongAndTellsTheCaller() {
        // Part of a name is enough: "Bet" finds Beta, which starts playing and is named in a
        // musicMessage broadcast back to the caller.
        search("Bet", null);
        assertEquals("Beta.wav", playing());
        assertTrue(control().isPlaying());
        Intent told = shadowOf(AppHost.app()).getBroadcastIntents().get(0);
        assertEquals("com.elvator.dmvoice.musicMessage", told.getAction());
        assertEquals("Beta.wav", told.getStringExtra("musicName"));

        // By singer alone, Bob's one song, Gamma, plays; given Alpha's name with Bob as singer,
        // Gamma still plays.
        search(null, "Bob");
        assertEquals("Gamma.wav", playing());
        search("Alpha.wav", "Bob");
        assertEquals("Gamma.wav", playing());

        // A random search loads all three songs, and its last broadcast names the song now
        // playing.
        send("com.elvator.dmvoice.searchmusic", "searchType", 1);
        assertEquals(3, PlaybackManager.getInstance().getPlaylist().size());
        List<Intent> sent = shadowOf(AppHost.app()).getBroadcastIntents();
        assertEquals(playing(), sent.get(sent.size() - 1).getStringExtra("musicName"));
    }

    @Test
    public void playNextNeedsTwoSongsAndWrapsBothWays() {
        // With only Alpha in the list, next (isNext 0) and previous (isNext 1) just speak that
        // there is none.
        search("Alpha", null);
        AppHost.spoken();
        send("com.elvator.dmvoice.playnext", "isNext", 0);
        send("com.elvator.dmvoice.playnext", "isNext", 1);
        assertEquals(Arrays.asList("There is no next song", "There is no previous song"), AppHost.spoken());

        send("com.elvator.dmvoice.searchmusic", "searchType", 1);
        // With all three loaded, previous from index i gives (i + 2) % 3, one step back with wrap,
        // and two nexts then land on (i + 1) % 3; for i = 0 that is 2, then 0, then 1.
        int index = index();
        send("com.elvator.dmvoice.playnext", "isNext", 1);
        assertEquals((index + 2) % 3, index());
        send("com.elvator.dmvoice.playnext", "isNext", 0);
        send("com.elvator.dmvoice.playnext", "isNext", 0);
        assertEquals((index + 1) % 3, index());
    }

    @Test
    public void skipMovesFifteenSecondsWithinTheTrack() {
        // A skip before any song is loaded has no effect on the song loaded after it, which still
        // starts at 0.
        send("com.elvator.dmvoice.playspeed", "speedType", 0);
        search("Beta", null);
        assertEquals("Beta.wav", playing());
        send("com.elvator.dmvoice.playspeed", "speedType", 0);
        // Forward skips 15 s from 0, then stops at 18000, 2 s short of the 20 s end, instead of
        // reaching 30000.
        assertEquals(15000, control().getPosition());
        send("com.elvator.dmvoice.playspeed", "speedType", 0);
        assertEquals(18000, control().getPosition());
        send("com.elvator.dmvoice.playspeed", "speedType", 1);
        // Back skips 15 s, from 18000 to 3000, and then stops at 0.
        assertEquals(3000, control().getPosition());
        send("com.elvator.dmvoice.playspeed", "speedType", 1);
        assertEquals(0, control().getPosition());
    }

    @Test
    public void mediaButtonsReachTheService() {
        send("com.elvator.dmvoice.searchmusic", "searchType", 1);
        int index = index();
        // A hook press leaves the song playing and its release pauses it; PLAY and PAUSE act on
        // release.
        mediaKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(control().isPlaying());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(control().isPlaying());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(control().isPlaying());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(control().isPlaying());
        // NEXT moves one song on with wrap, and PREVIOUS returns to the start index, still
        // playing.
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals((index + 1) % 3, index());
        mediaKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals(index, index());
        assertTrue(control().isPlaying());
    }

    @Test
    public void callsPauseAndResumeOnlyWhatTheyPaused() {
        search("Beta", null);
        // Ringing pauses and idle resumes, and an outgoing call does the same.
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(control().isPlaying());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(control().isPlaying());
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        assertFalse(control().isPlaying());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(control().isPlaying());

        // The app's own call-state broadcast pauses with incall true and resumes with false.
        broadcast(new Intent("com.elvator.mmqq.callstatechanged").putExtra("incall", true));
        assertFalse(control().isPlaying());
        broadcast(new Intent("com.elvator.mmqq.callstatechanged").putExtra("incall", false));
        assertTrue(control().isPlaying());

        // Once the user has paused, a call that comes and goes leaves it paused, because only a
        // pause made by a call is undone.
        send("com.elvator.music.switchplayerstate");
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(control().isPlaying());
    }

    @Test
    public void pausedPositionIsResumedTwoSecondsEarlierOnce() {
        search("Beta", null);
        // Beta plays for 10 s, is paused, then is asked for again: it resumes 2 s earlier, at
        // 8000, and the next request for it starts from 0.
        advance(10);
        send("com.elvator.music.switchplayerstate");
        assertFalse(control().isPlaying());
        search("Beta", null);
        assertEquals(8000, control().getPosition());
        search("Beta", null);
        assertEquals(0, control().getPosition());
    }

    /** Loads all songs by a random voice search and moves on to the last one, Gamma. */
    private static void playLastSong() {
        send("com.elvator.dmvoice.searchmusic", "searchType", 1);
        // At most two nexts reach index 2 from any start index; the assertion confirms that index
        // holds Gamma.
        for (int i = 0; i < 2 && index() != 2; i++) {
            send("com.elvator.dmvoice.playnext", "isNext", 0);
        }
        assertEquals("Gamma.wav", playing());
    }

    @Test
    public void endOfSongMovesOnByPlayMode() {
        playLastSong();
        // Gamma, the last song, ends after 20 s and the default mode wraps to Alpha; previous then
        // goes back to Gamma.
        advance(20);
        assertEquals("Alpha.wav", playing());
        send("com.elvator.dmvoice.playnext", "isNext", 1);
        assertEquals("Gamma.wav", playing());

        // Mode 3 replays Gamma at its end and keeps playing.
        app.putInt("music_play_mode", 3);
        advance(20);
        assertEquals("Gamma.wav", playing());
        assertTrue(control().isPlaying());

        // Mode 4 stops at the end of the song, and a next then moves to Alpha.
        app.putInt("music_play_mode", 4);
        advance(20);
        assertFalse(control().isPlaying());
        send("com.elvator.dmvoice.playnext", "isNext", 0);
        assertEquals("Alpha.wav", playing());

        // Mode 2 keeps playing past the end of Alpha.
        app.putInt("music_play_mode", 2);
        advance(20);
        assertTrue(control().isPlaying());
    }

    @Test
    public void missingFileIsDroppedAndAnotherPlays() {
        playLastSong();
        // Alpha, which follows Gamma, is deleted before Gamma ends, so it is dropped from the list
        // of three and Beta plays instead.
        assertTrue(new File(folder.getRoot(), "Alpha.wav").delete());
        advance(20);
        assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());
        assertEquals("Beta.wav", playing());
        assertTrue(control().isPlaying());

        // In repeat-one, a skip onto a missing last song wraps to the first.
        app.putInt("music_play_mode", 3);
        assertTrue(new File(folder.getRoot(), "Gamma.wav").delete());
        send("com.elvator.dmvoice.playnext", "isNext", 0);
        assertEquals(Collections.singletonList(control().getCurrentItem().getLocalSong()), PlaybackManager.getInstance().getPlaylist());
        assertEquals("Beta.wav", playing());
        assertTrue(control().isPlaying());
    }

    @Test
    public void aSongThePlayerFailsOnIsDroppedAndTheNextOnePlays() {
        // The shadow player fails Alpha 500 ms in; Gamma ends at 20 s, then Alpha starts and
        // fails, hence the 21 s advance.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(20000, 0);
        failing.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(folder.getRoot(), "Alpha.wav").getAbsolutePath()), failing);
        playLastSong();
        advance(21);
        assertEquals(2, PlaybackManager.getInstance().getPlaylist().size());
        assertEquals("Beta.wav", playing());
    }

    @Test
    public void aDestroyedServiceLeavesNoTaskBehind() {
        search("Beta", null);
        // After the service is destroyed and 2 s pass, Duration.ZERO as the next task time means
        // nothing is left scheduled on the main looper.
        AppHost.service.destroy();
        advance(2);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void quickStartOpensTheListAndFocusLossDucks() {
        send("com.elvator.music.quickstart");
        assertEquals(MusicList.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());

        MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the MediaPlayer the shadow creates, so its volume can be read after the focus
        // changes.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        search("Beta", null);
        advance(1);
        // The listener passed with the last audio focus request.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE))
                .getLastAudioFocusRequest().listener;
        // A transient loss that allows ducking sets the player's volume to 0.1, and regaining
        // focus restores 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, shadowOf(player[0]).getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player[0]).getLeftVolume(), 0.001f);
    }
}
