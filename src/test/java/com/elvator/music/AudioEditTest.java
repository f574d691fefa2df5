/*
 * Drives the playing screen in its clip, automatic-rereading and manual-rereading modes under
 * Robolectric. Each track is built by frames(), so a saved clip can be compared byte for byte with
 * the samples expected. Each track goes both to the extractor shadow, which serves it in 100 ms
 * samples with times and seeking, and through AppHost to the media store and media player. Tests
 * open the screen through open() or the app's own menus, send keys through key() and mark(),
 * answer dialogs through AppHost, and read speech through AppHost.spoken(), which returns only
 * what was said since its last call.
 */
package com.elvator.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.elvator.common.MenuItem;
import com.elvator.music.audio.AudioSplitter;
import com.elvator.music.bean.Sentence;
import com.elvator.music.kc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Clipping on the playing screen, and automatic and manual rereading. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioEditTest.ShadowDeviceExtractor.class)
public class AudioEditTest {
    /** The test tracks: 16-bit mono PCM at 8 kHz, read in samples of 100 ms. */
    private static final int BYTES_PER_SECOND = 16000, FRAME = 1600;
    /**
     * The same mime type is given to every extractor track and to the pass-through decoder of the
     * splitter test.
     */
    private static final String AAC = "audio/mp4a-latm";

    /**
     * Robolectric's extractor reads as much as the buffer holds and has no sample times or seeking;
     * a device's reads one sample at the offset (position and limit around it), gives its time and
     * seeks to the sample at or before a time.
     */
    @Implements(MediaExtractor.class)
    public static class ShadowDeviceExtractor extends ShadowMediaExtractor {
        /**
         * Byte offset of the current sample in the selected track; it starts at 0 and stays a
         * multiple of FRAME or the track's length, since advance and seekTo only ever set it to
         * one of those.
         */
        private int position;

        /**
         * Reads the selected track's bytes from the superclass's private fields by reflection, so
         * reads see the very bytes that track() handed to addTrack.
         */
        private byte[] data() {
            List<?> tracks = ReflectionHelpers.getField(this, "tracks");
            int selected = ReflectionHelpers.getField(this, "selectedTrackIndex");
            return ReflectionHelpers.getField(tracks.get(selected), "sampleData");
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // A sample is at most FRAME bytes, so a 48000-byte track gives 30 full samples; once
            // nothing is left, -1 is returned.
            int size = Math.min(FRAME, data().length - position);
            if (size <= 0) {
                return -1;
            }
            // The buffer is opened to its full capacity before writing at the offset, so a limit
            // left by an earlier read cannot make put overflow; then limit and position frame just
            // the new sample, e.g. position 0 and limit 1600 for offset 0 and a full sample.
            buffer.limit(buffer.capacity()).position(offset);
            buffer.put(data(), position, size).limit(offset + size).position(offset);
            return size;
        }

        @Implementation
        protected boolean advance() {
            // Steps one sample and stops at the end; from 46400 in a 48000-byte track the position
            // becomes 48000 and false comes back.
            position = Math.min(position + FRAME, data().length);
            return position < data().length;
        }

        @Implementation
        protected long getSampleTime() {
            // Offset 3200 gives 3200 * 1000000 / 16000 = 200000 microseconds; past the end the
            // time is -1.
            return position < data().length ? position * 1000000L / BYTES_PER_SECOND : -1;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Bytes for the time, rounded down to a whole sample, with mode ignored: 250000 us
            // gives 4000 bytes, 4000 / 1600 = 2 samples, so position 3200, the sample at 200 ms.
            // Times past the end clamp to the track's length.
            position = (int) Math.min(timeUs * BYTES_PER_SECOND / 1000000L / FRAME * FRAME, data().length);
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Registers the media store, grants permissions and clears speech and player listeners
        // left by an earlier test.
        AppHost.prepare();
    }

    @After
    public void tearDown() {
        // Drops the media info that addSong registered, which the shadow keeps in static state
        // across tests.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void clipMarksDeletesAndSavesTheTrimmedFile() throws Exception {
        // Thirty 100 ms samples numbered 0 to 29, a 3000 ms song.
        track("song.m4a", frames(0, 30));
        MusicList list = AppHost.startMusicList();
        // The two launcher-list clicks start a screen; a long centre press on it opens the song
        // menu, whose Clip row starts the editing screen.
        AppHost.click(list, 1);
        AppHost.click(list, 0);
        key(AppHost.startNextActivity(), KeyEvent.KEYCODE_DPAD_CENTER, true);
        MusicPlayMenu menu = (MusicPlayMenu) AppHost.startNextActivity();
        AppHost.click(menu, AppHost.rows(menu).indexOf("Clip"));
        MusicPlayUI edit = (MusicPlayUI) AppHost.startNextActivity();
        AppHost.settle();
        // Discards what was spoken while opening, so each later check sees only the speech of its
        // own step.
        AppHost.spoken();

        // A long press is refused while the song plays; the short press after it pauses.
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, true);
        assertEquals(Arrays.asList("Please pause before marking"), AppHost.spoken());
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, false);
        // Two 500 ms steps put the starting point at 1000 ms, and two more put the end at 2000 ms.
        mark(edit, 2);
        assertTrue(AppHost.spoken().contains("Set as starting point"));
        mark(edit, 2);
        // The second mark opens the action menu, and the paused song stays paused.
        assertEquals(Arrays.asList("Play", "Delete selection", "Save selection", "Cancel selection"), menuRows());
        assertFalse(PlaybackManager.getInstance().getPlayerControl().isPlaying());
        // Row 1 is Delete selection: 1000-2000 ms goes, so the bar's maximum falls from 3000 to
        // 2000.
        clickMenu(1);
        assertTrue(AppHost.spoken().contains("Deleted"));
        assertEquals(2000, edit.seekBar.getMax());

        // The two pound presses lead to the file-name dialog answered below.
        key(edit, KeyEvent.KEYCODE_POUND, false);
        key(edit, KeyEvent.KEYCODE_POUND, false);
        AppHost.spoken();
        // A file named taken.m4a holding sample 40 is put in the clip folder first, so the name
        // clash can be shown to leave it untouched.
        File trimDir = new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.music_trim));
        File taken = new File(trimDir, "taken.m4a");
        trimDir.mkdirs();
        Files.write(taken.toPath(), frames(40, 41));
        AppHost.answerDialog("taken");
        assertEquals(Arrays.asList("This file name already exists"), AppHost.spoken());
        AppHost.answerDialog("cut");
        // settle() lets the app's own threads finish writing before the file is read.
        AppHost.settle();
        assertTrue(AppHost.spoken().contains("File saved to memory"));
        assertArrayEquals(frames(40, 41), Files.readAllBytes(taken.toPath()));
        File cut = new File(trimDir, "cut.m4a");
        // Samples 0-9 and 20-29: the song without its deleted 1000-2000 ms.
        assertArrayEquals(frames(0, 10, 20, 30), Files.readAllBytes(cut.toPath()));
        // The saved file is also announced to the media scanner by a broadcast carrying its path.
        assertTrue(shadowOf(AppHost.app()).getBroadcastIntents().stream().anyMatch(intent ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()) && Uri.fromFile(cut).equals(intent.getData())));
    }

    @Test
    public void cutterMapsTimesThroughTwoDeletedSelections() throws Exception {
        MusicPlayUI edit = open(MusicPlayUI.PlayMode.AudioEdit, track("song.m4a", frames(0, 30)));
        // Paused at 0; marks at 1000 and 1500 ms, and Delete selection removes that half second of
        // the song.
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, false);
        mark(edit, 2);
        mark(edit, 1);
        clickMenu(1);
        // The bar is back at 1000; 1500-2000 on the trimmed bar is 2000-2500 of the song.
        mark(edit, 1);
        // Bar 2000 is song time 2500, so this second selection is 2000-2500 of the song.
        mark(edit, 1);
        clickMenu(1);
        // Two 500 ms cuts leave a 2000 ms bar, with the bar still at 1500.
        assertEquals(2000, edit.seekBar.getMax());
        assertEquals(1500, edit.seekBar.getProgress());

        // Playing starts at song time 2500, the bar's 1500 mapped back through both cuts.
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, false);
        assertEquals(2500, PlaybackManager.getInstance().getPlayerControl().getPosition());
        // Song time 1800 lies after the first cut only: 1800 - 500 = 1300 on the bar.
        edit.onPlayStarted("song.m4a", 3000, 1800, true);
        assertEquals(1300, edit.seekBar.getProgress());
        // Song time 2600 lies after both cuts: 2600 - 1000 = 1600.
        edit.onPlayStarted("song.m4a", 3000, 2600, true);
        assertEquals(1600, edit.seekBar.getProgress());

        // A drag of the bar to 1200 seeks the song to 1700.
        edit.seekBar.setProgress(1200);
        // Only the end of a drag is sent. Bar 1200 is past the first cut's place at bar 1000 but
        // before the second's at bar 1500, so only 500 ms is added back.
        shadowOf(edit.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(edit.seekBar);
        AppHost.idle();
        assertEquals(1700, PlaybackManager.getInstance().getPlayerControl().getPosition());
    }

    @Test
    public void deletionsOutOfOrderGiveTheSameTrimmedFileAsInOrder() throws Exception {
        MusicPlayUI edit = open(MusicPlayUI.PlayMode.AudioEdit, track("song.m4a", frames(0, 30)));
        // Paused at 0; marks at 2000 and 2500 ms, the later selection deleted first.
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, false);
        mark(edit, 4);
        mark(edit, 1);
        clickMenu(1);
        // Back from 2000 to 500, and 500-1000 deleted after 2000-2500.
        for (int i = 0; i < 3; i++) {
            key(edit, KeyEvent.KEYCODE_DPAD_LEFT, false);
        }
        // Marks at 500 and 1000 ms, both before the first cut, so bar and song times agree here.
        mark(edit, 0);
        mark(edit, 1);
        clickMenu(1);

        key(edit, KeyEvent.KEYCODE_POUND, false);
        key(edit, KeyEvent.KEYCODE_POUND, false);
        AppHost.answerDialog("cut");
        AppHost.settle();
        File cut = new File(new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.music_trim)), "cut.m4a");
        // Samples 0-4, 10-19 and 25-29, that is 0-500, 1000-2000 and 2500-3000 ms: what deleting
        // 500-1000 first would also leave.
        assertArrayEquals(frames(0, 5, 10, 20, 25, 30), Files.readAllBytes(cut.toPath()));
    }

    @Test
    public void splitterFindsThreeSentencesAroundTwoSilences() throws Exception {
        // A decoder whose input and output buffers hold one sample and which copies input to
        // output unchanged, so the splitter measures the raw PCM.
        ShadowMediaCodec.addDecoder(AAC, new ShadowMediaCodec.CodecConfig(FRAME, FRAME, (in, out) -> out.put(in)));
        // 55 samples, 5.5 s of 16-bit audio, all zero unless set below.
        byte[] talk = new byte[55 * FRAME];
        for (int i = 0; i < talk.length; i += 2) {
            // i / FRAME / 10 is the whole second that byte i falls in, so seconds 0, 2 and 4
            // (running to the end at 5.5 s) are loud; i steps by 2 so only each sample's second
            // byte is set.
            if (i / FRAME / 10 % 2 == 0) {
                talk[i + 1] = 0x10;  // 4096 in 16-bit little-endian samples; 1.0-2.0 s and 3.0-4.0 s stay silent
            }
        }
        AudioSplitter splitter = new AudioSplitter(track("talk.m4a", talk).getAbsolutePath());
        // Gives the splitter up to 100 settle() rounds, each sleeping about 300 ms in all, and
        // stops once it reports finished.
        for (int i = 0; i < 100 && !splitter.isFinished(); i++) {
            AppHost.settle();
        }

        // A sample's output is measured as the next sample goes in, so each sentence shows 100 ms late.
        Sentence first = splitter.getSentenceAt(500);
        Sentence second = splitter.getSentenceAt(2500);
        // Positions are in microseconds: the first loud second, 0-1 s, comes out as
        // 100000-1100000.
        assertEquals(Arrays.asList(100000L, 1100000L), Arrays.asList(first.getStartPos(), first.getEndPos()));
        assertEquals(Arrays.asList(2100000L, 3100000L), Arrays.asList(second.getStartPos(), second.getEndPos()));
        // A time in a silence belongs to the sentence after it.
        assertSame(second, splitter.getSentenceAt(1500));
        // Neighbours run forward in time order, and the third sentence has none after it.
        assertSame(second, splitter.getNeighbor(first, true));
        Sentence third = splitter.getNeighbor(second, true);
        assertEquals(Arrays.asList(4100000L, 5400000L), Arrays.asList(third.getStartPos(), third.getEndPos()));
        assertNull(splitter.getNeighbor(third, true));
    }

    @Test
    public void rereadingAFileThatCannotBeSplitSaysSoAndCloses() throws Exception {
        // A plain silent WAV put only in the media store and media player; unlike track(), it is
        // never given to the extractor shadow.
        File song = AppHost.wav(folder.getRoot(), "plain.wav", 2);
        AppHost.addSong(song, 2000);
        MusicPlayUI ui = open(MusicPlayUI.PlayMode.AutoRereading, song);
        // After the Delete key, 500 ms on the looper is enough for the failure to be spoken and
        // the screen to finish.
        key(ui, KeyEvent.KEYCODE_DEL, false);
        idleFor(500);
        assertTrue(AppHost.spoken().contains("Failed to split sentences"));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void aSelectionThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        MusicPlayUI edit = open(MusicPlayUI.PlayMode.AudioEdit, track("song.m4a", frames(0, 30)));
        // A file stands where the clip folder would be made.
        assertTrue(new File(Environment.getExternalStorageDirectory(), edit.getString(R.string.music_trim)).createNewFile());
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, false);
        mark(edit, 2);
        mark(edit, 2);
        // Row 2 is Save selection, for the 1000-2000 ms selection; the folder cannot be made, so
        // the success phrase must not come.
        clickMenu(2);
        AppHost.answerDialog("part");
        AppHost.settle();
        assertFalse(AppHost.spoken().contains("File saved to memory"));
    }

    @Test
    public void manualRepeatPointsLoopTheSegmentBetweenThem() throws Exception {
        // Ten seconds of zeros: only the positions matter here, not the samples' values.
        MusicPlayUI ui = open(MusicPlayUI.PlayMode.ManualRereading, track("long.m4a", new byte[10 * BYTES_PER_SECOND]));
        PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        idleFor(300);
        key(ui, KeyEvent.KEYCODE_DPAD_CENTER, false);
        idleFor(1000);
        AppHost.spoken();
        // The first repeat point falls at 1000 ms of playback.
        key(ui, KeyEvent.KEYCODE_DEL, false);
        assertEquals(Arrays.asList("Repeat point added, add another to repeat"), AppHost.spoken());
        idleFor(2000);
        // The second point, 2000 ms later at 3000 ms, closes the segment and sends the player back
        // to the first.
        key(ui, KeyEvent.KEYCODE_DEL, false);
        assertNear(1000, player.getPosition());
        // 1900 ms on, the position is 2900, still inside the segment.
        idleFor(1900);
        assertNear(2900, player.getPosition());
        // 200 ms more passes 3000, so playback wraps to 1000 and runs 100 ms on, to 1100.
        idleFor(200);
        assertNear(1100, player.getPosition());

        // Up steps to the segment before the first point, then there is none before it.
        key(ui, KeyEvent.KEYCODE_DPAD_UP, false);
        assertEquals(0, player.getPosition());
        key(ui, KeyEvent.KEYCODE_DPAD_UP, false);
        // The long centre press clears the points.
        key(ui, KeyEvent.KEYCODE_DPAD_CENTER, true);
        assertEquals(Arrays.asList("Already the first repeat point", "Repeat points cleared"), AppHost.spoken());
        // With no points, playback runs from 0 straight past 1000 to 1500.
        idleFor(1500);
        assertNear(1500, player.getPosition());
    }

    /** Playback positions, give or take what the host's clock moves while the player pauses. */
    private static void assertNear(int expected, int actual) {
        // Allows 50 ms of slack either way.
        assertTrue(expected + " ms expected, was " + actual, Math.abs(expected - actual) <= 50);
    }

    /** Writes the track, gives it to the extractor and puts it in the media store. */
    private File track(String name, byte[] data) throws Exception {
        File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), data);
        MediaFormat format = MediaFormat.createAudioFormat(AAC, 8000, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, FRAME);
        // The bytes the file holds also serve as the extractor's sample data, so extracted samples
        // and file contents agree.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, data);
        // Duration comes from the bytes: 48000 bytes (30 samples) give 48000 * 1000 / 16000 = 3000
        // ms.
        AppHost.addSong(file, data.length * 1000L / BYTES_PER_SECOND);
        return file;
    }

    /** The 100 ms samples of the given ranges (from, to pairs), each filled with its number. */
    private static byte[] frames(int... ranges) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Ranges are half-open: frames(0, 10, 20, 30) gives samples 0-9 then 20-29, 32000 bytes.
        // Every byte of sample n is (byte) n, so frames(40, 41) is 1600 bytes of 40.
        for (int r = 0; r < ranges.length; r += 2) {
            for (int n = ranges[r]; n < ranges[r + 1]; n++) {
                byte[] frame = new byte[FRAME];
                Arrays.fill(frame, (byte) n);
                out.write(frame, 0, FRAME);
            }
        }
        return out.toByteArray();
    }

    /** Opens the playing screen as the song menu does. */
    private static MusicPlayUI open(MusicPlayUI.PlayMode mode, File song) {
        // The extras carry the file's path and the mode's enum name.
        Intent intent = new Intent(AppHost.app(), MusicPlayUI.class)
                .putExtra("MusicPathName", song.getAbsolutePath()).putExtra("launch_mode", mode.name());
        MusicPlayUI ui = Robolectric.buildActivity(MusicPlayUI.class, intent).setup().get();
        // Services the screen asked for are started, and the app's threads settled, before the
        // test sends keys.
        AppHost.startRequestedServices();
        AppHost.settle();
        return ui;
    }

    private static void key(Activity activity, int code, boolean longPress) {
        // Key times are set in the events, not waited for: the up event is stamped 1000 ms after
        // the down for a long press and 10 ms after it for a short one.
        activity.onKeyDown(code, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0));
        activity.onKeyUp(code, new KeyEvent(0, longPress ? 1000 : 10, KeyEvent.ACTION_UP, code, 0));
        AppHost.idle();
    }

    /** Moves the bar right by 500 ms steps, then marks there with a long centre press. */
    private static void mark(MusicPlayUI edit, int steps) {
        for (int i = 0; i < steps; i++) {
            key(edit, KeyEvent.KEYCODE_DPAD_RIGHT, false);
        }
        // Lets 300 ms of posted work run between the steps and the mark.
        idleFor(300);
        key(edit, KeyEvent.KEYCODE_DPAD_CENTER, true);
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ListView menuList() {
        // The menu is the latest dialog, found by the list id from the support resources.
        return ShadowDialog.getLatestDialog().findViewById(com.elvator.support.R.id.list);
    }

    private static List<String> menuRows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menuList().getAdapter().getCount(); i++) {
            rows.add(((MenuItem) menuList().getAdapter().getItem(i)).getCommonTitle());
        }
        return rows;
    }

    private static void clickMenu(int row) {
        // Row numbers follow menuRows(): in the clip menu, 1 is Delete selection and 2 is Save
        // selection.
        menuList().performItemClick(null, row, row);
        AppHost.idle();
    }
}
