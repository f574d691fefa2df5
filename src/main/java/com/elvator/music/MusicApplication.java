/*
 * Holds the process-wide application instance and wraps the default SharedPreferences with typed
 * getters and setters for each player setting. onCreate publishes the instance, starts the
 * directory scan, opens the preferences and then copies any legacy config file into them once.
 * Every accessor reads the preferences field, so none may run before onCreate has assigned it.
 * Each setter writes one key and commits synchronously.
 */
package com.elvator.music;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvator.common.ConfigStore;

import java.util.Hashtable;

public class MusicApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static MusicApplication instance;
	private SharedPreferences preferences;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that code calling getInstance, such as the song items'
		// text builders, finds it.
		instance = this;
		LocalSongs.scanDirectories(this);
		
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Must follow the preferences assignment, since the transfer reads and writes through that
		// field.
		transferLegacyConfig();
	}
	
	public static MusicApplication getInstance() {
		return instance;
	}
	
	public int getPrefInt(String key, int defVal) {
		return preferences.getInt(key, defVal);
	}
	
	public String getPrefString(String key, String defVal) {
		return preferences.getString(key, defVal);
	}
	
	public boolean getPrefBoolean(String key, boolean defVal) {
		return preferences.getBoolean(key, defVal);
	}
	
	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	@SuppressWarnings("unchecked")
	public void transferLegacyConfig() {
		// The flag defaults to true, so the copy runs on first launch and is skipped once the flag
		// has been stored as false.
		if (preferences.getBoolean("config_transfer", true)) {
			ConfigStore.load(getFilesDir().getAbsolutePath() + "/config.data");
			Hashtable<String, Object> prevCfg = ConfigStore.getAll(); 
			SharedPreferences.Editor editor = preferences.edit();
			for (String key : prevCfg.keySet()) {
				Object val = prevCfg.get(key);
				// Only Integer, Boolean and String values are carried over; entries of any other
				// type are dropped.
				if (val instanceof Integer) {
					editor.putInt(key, (Integer)(val));
				} else if (val instanceof Boolean) {
					editor.putBoolean(key, (Boolean)(val));
				} else if (val instanceof String) {
					editor.putString(key, (String)(val));
				}
			}
			// The flag is committed together with the copied values, so a single commit both
			// migrates the data and marks it done.
			editor.putBoolean("config_transfer", false);
			editor.commit();
		}
	}
	
	/**
	 * Each getter falls back to its stated default when the key is missing, e.g. volume 100 and
	 * jump interval 15.
	 */
	public int    getAutoSleep()               { return getPrefInt("Music_AutoSleep", 0); }
	public int    getPlaySpeed()               { return getPrefInt("Music_PlaySpeed", 0); }
	public int    getAllSongFilter()           { return getPrefInt("allsongfilter", 1); }
	public int    getAllSongFilterBySize()     { return getPrefInt("allsongfilterbysize", 1); }
	public int    getLastPosition()            { return getPrefInt("LastPosition", 0);    }
	public int    getMusicVolume()             { return getPrefInt("music_volume", 100);  }
	/**
	 * The playlist id is stored as text; "-1" is returned when none has been saved.
	 */
	public String getPlaylistId()              { return getPrefString("PlaylistID", "-1");}
	public String getLastSongPath()            { return getPrefString("LastSongPath", null); }
	public boolean isSongOrderByDisplayName()  { return getPrefBoolean("song_orderby_display_name", true); }
	public boolean isReportMusicNameInSwitch() { return getPrefBoolean("reportmusicnameinswicth", false); }
	public int    getPlayerJumpInterval()      { return getPrefInt("player_jump_interval", 15); }
	public int    getSaveHistoryMode()         { return getPrefInt("save_history_mode", 0);  }
	
	public void   setAutoSleep(int autoSleep)  { putInt("Music_AutoSleep", autoSleep); }
	public void   setPlaySpeed(int playSpeed)  { putInt("Music_PlaySpeed", playSpeed); }
	public void   setAllSongFilter(int filter) { putInt("allsongfilter", filter);       }
	public void   setAllSongFilterBySize(int filter) { putInt("allsongfilterbysize", filter); }
	public void   setLastPosition(int position)      { putInt("LastPosition", position);}
	public void   setMusicVolume(int volume)   { putInt("music_volume", volume);       }
	public void   setPlaylistId(String PlaylistId)   { putString("PlaylistID", PlaylistId);    }
	public void   setLastSongPath(String LastSongPath)  { putString("LastSongPath", LastSongPath); }
	public void   setSongOrderByDisplayName(boolean orderByDisplayName) { putBoolean("song_orderby_display_name", orderByDisplayName); }
	public void   setPlayerJumpInterval(int interval) { putInt("player_jump_interval", interval); }
	public void   setSaveHistoryMode(int historyMode) { putInt("save_history_mode", historyMode); }
	
	public boolean isShakeOpen() {
		return getPrefBoolean("YYY_Open", false);
	}
	public boolean isVibrateOpen() {
		return getPrefBoolean("YYYvibrate_Open", true);
	}
}
