/*
 * Covers three start-up paths. Legacy settings in config.data move into the default preferences
 * once. A VIEW intent with a content uri plays that file. Pinned resource ids name the same
 * strings as the libraries' own R classes. tearDown clears ShadowMediaPlayer's static media info
 * so one test's registrations do not reach the next.
 */
package com.elvator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elvator.common.CommonResourceIds;
import com.elvator.stubs.media.MediaStoreProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Serializes the Hashtable as one Java object to files/config.data, the file
     * transferLegacyConfig is expected to read.
     */
    private static void writeConfig(MusicApplication app, Hashtable<String, Object> config) throws Exception {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getFilesDir(), "config.data")))) {
            out.writeObject(config);
        }
    }

    @Test
    public void legacyConfigIsCarriedIntoPreferencesOnce() throws Exception {
        MusicApplication app = MusicApplication.getInstance();
        Hashtable<String, Object> config = new Hashtable<>();
        config.put("music_play_mode", 3);
        config.put("YYY_Open", true);
        config.put("LastSongPath", "/music/a.mp3");
        // A Double entry is written to check that the transfer leaves it out, as the last
        // assertion below shows.
        config.put("ignored", 2.5);
        writeConfig(app, config);
        // Preferences are cleared first, so every value checked below can only come from the
        // transfer.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();

        app.transferLegacyConfig();
        // The default 1 would come back if the key were missing, so 3 shows the value was carried.
        assertEquals(3, app.getPrefInt("music_play_mode", 1));
        assertTrue(app.isShakeOpen());
        assertEquals("/music/a.mp3", app.getLastSongPath());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("ignored"));

        // Writing 4 and transferring again must leave 3, which shows a second run does not
        // overwrite what the first one carried.
        config.put("music_play_mode", 4);
        writeConfig(app, config);
        app.transferLegacyConfig();
        assertEquals(3, app.getPrefInt("music_play_mode", 1));
    }

    @Test
    public void viewIntentPlaysAContentUri() throws Exception {
        AppHost.prepare();
        AppHost.startMusicList();
        File song = AppHost.wav(folder.getRoot(), "Shared.wav", 2);
        Uri uri = MediaStoreProvider.addAudioFile(AppHost.app().getContentResolver(), song, 2000);
        // ShadowMediaPlayer only plays data sources registered with media info: here 2000 ms long
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppHost.app(), uri), new ShadowMediaPlayer.MediaInfo(2000, 0));

        // setup() takes the activity through create, start and resume with the VIEW intent.
        MusicPlayUI ui = Robolectric.buildActivity(MusicPlayUI.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        // Services the activity asked for are started here so playback can begin.
        AppHost.startRequestedServices();
        AppHost.settle();
        assertTrue(PlaybackManager.getInstance().getPlayerControl().isPlaying());
        // The screen shows the display name with its extension, not the title "Shared".
        assertEquals("Shared.wav", ((TextView) ui.findViewById(com.elvator.music.kc.R.id.musicname)).getText().toString());
    }

    @Test
    public void pinnedIdsNameTheSameStrings() {
        // app_name is compared as text, while the next two lines compare the id numbers
        // themselves.
        assertEquals(AppHost.app().getString(com.elvator.support.R.string.app_name), AppHost.app().getString(CommonResourceIds.app_name));
        assertEquals(com.elvator.support.R.string.switch_on, CommonResourceIds.switch_on);
        assertEquals(com.elvator.music.kc.R.string.zero, CommonResourceIds.zero);
    }
}
