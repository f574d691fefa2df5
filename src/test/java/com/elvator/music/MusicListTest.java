/*
 * Checks the launcher screen of the music list with two silent songs in the media store. It
 * verifies the first seven menu rows and the spoken selectmusic_w prompt. It also checks that row
 * 1, local songs, lists both songs as "Unknown singer", since neither has an artist.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        AppHost.addSong(AppHost.wav(folder.getRoot(), "Alpha.wav", 2), 2000);
        AppHost.addSong(AppHost.wav(folder.getRoot(), "Beta.wav", 3), 3000);
    }

    @After
    public void tearDown() {
        // Clears the static shadow media player state between tests.
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void launcherListsItsRowsAndLocalSongsListsBoth() {
        MusicList list = AppHost.startMusicList();
        assertEquals(Arrays.asList("Search songs", "Local songs", "Folders", "Playlists", "Play history", "Settings", "Sync"),
                AppHost.rows(list).subList(0, 7));
        assertTrue(AppHost.spoken().contains(list.getString(com.elvator.music.kc.R.string.selectmusic_w)));

        AppHost.click(list, 1);
        assertEquals(Arrays.asList("Alpha.wav, Unknown singer", "Beta.wav, Unknown singer"), AppHost.rows(list));
    }
}
