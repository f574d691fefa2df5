/*
 * Drives the music app's spoken, list-based home screen: each menu level rebuilds the shared item
 * list from preferences, MediaStore playlists or the static LocalSongs lists, and its click
 * listener either stores a setting, pushes a deeper level or starts another activity.
 * LocalSongs.songs and LocalSongs.folders act as shared state: listeners load or copy songs into
 * them before handing them to PlaybackManager.setPlaylist or opening SongListFragment. Activities
 * started for a result come back through onActivityResult, keyed by request code, which refreshes
 * or pops the current level. onCreate starts and binds the playback service, pushes the root level
 * and checks for an app update, and onDestroy undoes the binding.
 */
package com.elvator.music;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;


import com.elvator.common.AppUpdater;
import com.elvator.common.CommonUtil;
import com.elvator.common.DialogActivity;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.common.Speaker;
import com.elvator.music.kc.R;
import com.elvator.music.syncv1.Syncv1Activity;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.auth.IDAuthTask;
import com.elvator.support.auth.NewDAuth;
import com.elvator.support.ui.CommonListFragment;

import app.stats.event.StatEvents;
import lib.permission.request.PermissionCallback;
import lib.permission.request.PermissionDenial;
import lib.permission.request.PermissionHelper;
import lib.permission.request.PermissionRequest;
import lib.tracking.lifecycle.ActivityTracker;

import java.io.File;
import java.util.List;

/**
 * Root menu of the music app. Each menu level is a ListLevel (item ids or an ItemListSupport plus a
 * click listener) pushed with notifyNewLevelEnter and popped with notifyBackToPreviousLevel. All
 * listeners work on the shared mItemList, so a position always refers to the level currently
 * shown.
 */
public class MusicList extends MusicCommonListActivity implements PlaybackManager.PlayFinishCallback, PermissionCallback {
	/**
	 * Created in onCreate; onActivityResult calls installUpdate on it when request 1000 returns
	 * RESULT_OK.
	 */
	private AppUpdater appUpdater;
	/**
	 * Order matches the stored play-mode values 1 to 4 that playModeClickListener writes and
	 * settingsItemsBuilder reads back.
	 */
	int[] playModeIds = { R.string.allloop, R.string.alllooprandom, R.string.singleloop, R.string.singlesong };
	AdapterView.OnItemClickListener playModeClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Maps the chosen string id to the stored "music_play_mode" value, for example
			// singleloop stores 3. An unknown id returns at once and stays on this level.
			switch (((MenuCommand) mItemList.get(position)).cmdStrId) {
			case R.string.allloop:
				MusicApplication.getInstance().putInt("music_play_mode", 1);
				break;
			case R.string.alllooprandom:
				MusicApplication.getInstance().putInt("music_play_mode", 2);
				break;
			case R.string.singleloop:
				MusicApplication.getInstance().putInt("music_play_mode", 3);
				break;
			case R.string.singlesong:
				MusicApplication.getInstance().putInt("music_play_mode", 4);
				break;
			default:
				return;
			}
			MusicList.this.notifyBackToPreviousLevel(MusicList.this);
		}
	};

	AdapterView.OnItemClickListener sleepTimerClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The click position is stored as an index into MusicPlayService.AUTO_SLEEP_LABELS,
			// the same array this level was built from and that settingsItemsBuilder indexes with
			// getAutoSleep to show the current choice.
			MusicApplication.getInstance().setAutoSleep(position);
			// Restarts the timer only when a player exists and reports isPlaying; with no player
			// there is nothing to time.
			if (PlaybackManager.getInstance().getPlayerControl() != null && PlaybackManager.getInstance().getPlayerControl().isPlaying())
				PlaybackManager.getInstance().getPlayerControl().restartSleepTimer();
			MusicList.this.notifyBackToPreviousLevel(MusicList.this);
			Speaker.getInstance().speak(MusicList.this.getString(R.string.scheduled_sleep_set));
		}
	};

	/**
	 * Builds the two filter rows with the current setting as their description; a stored value
	 * outside the handled cases leaves that description null.
	 */
	ListTouchFormActivity.ItemListSupport filterOptionsBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			mItemList.clear();

			String desc = null;
			switch (MusicApplication.getInstance().getAllSongFilter()) {
			case 1:
				desc = MusicList.this.getString(R.string.showallformat);
				break;
			case 2:
				desc = MusicList.this.getString(R.string.showmp3);
				break;
			}
			mItemList.add(new MenuCommand(R.string.formatfilter, MusicList.this.getString(R.string.formatfilter), desc));

			desc = null;
			switch (MusicApplication.getInstance().getAllSongFilterBySize()) {
			case 1:
				desc = MusicList.this.getString(R.string.showallsize);
				break;
			case 2:
				desc = MusicList.this.getString(R.string.show05m);
				break;
			case 3:
				desc = MusicList.this.getString(R.string.show1m);
				break;
			case 4:
				desc = MusicList.this.getString(R.string.show15m);
				break;
			}
			mItemList.add(new MenuCommand(R.string.sizefilter, MusicList.this.getString(R.string.sizefilter), desc));
		}
	};

	AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListTouchFormActivity.ListLevel level = null;
			// Each filter row opens a sub-level built from fixed string ids; any other id does
			// nothing.
			switch (((MenuCommand) mItemList.get(position)).cmdStrId) {
			case R.string.formatfilter:
				level = new ListTouchFormActivity.ListLevel(formatFilterIds, formatSetClickListener, null, null);
				level.setStrings(MusicList.this.getString(R.string.formatfilter_view), MusicList.this.getString(R.string.formatfilter_view));
				break;
			case R.string.sizefilter:
				level = new ListTouchFormActivity.ListLevel(sizeFilterIds, sizeSetClickListener, null, null);
				level.setStrings(MusicList.this.getString(R.string.sizefilter_view), MusicList.this.getString(R.string.sizefilter_view));
				break;
			default:
				return;
			}
			MusicList.this.notifyNewLevelEnter(MusicList.this, level);
		}
	};

	/**
	 * Stored values are chosen by string id in formatSetClickListener and sizeSetClickListener,
	 * not by position, so reordering these arrays only changes display order.
	 */
	private int[] formatFilterIds = new int[] { R.string.showallformat, R.string.showmp3 };
	private int[] sizeFilterIds = new int[] { R.string.showallsize, R.string.show05m, R.string.show1m, R.string.show15m };

	// 歌曲格式过滤
	AdapterView.OnItemClickListener formatSetClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Unlike playModeClickListener, an unmatched id still pops the level and speaks the
			// success prompt without storing anything.
			switch (((MenuCommand) mItemList.get(position)).cmdStrId) {
			case R.string.showallformat:
				MusicApplication.getInstance().setAllSongFilter(1);
				break;
			case R.string.showmp3:
				MusicApplication.getInstance().setAllSongFilter(2);
				break;
			default:
				break;
			}
			MusicList.this.notifyBackToPreviousLevel(MusicList.this);
			Speaker.getInstance().speak(MusicList.this.getString(R.string.format_filter_set_s));
		}
	};
	// 歌曲大小过滤
	AdapterView.OnItemClickListener sizeSetClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Size choices map to stored values 1 to 4; an unmatched id also pops the level and
			// speaks success without storing anything.
			switch (((MenuCommand) mItemList.get(position)).cmdStrId) {
			case R.string.showallsize:
				MusicApplication.getInstance().setAllSongFilterBySize(1);
				break;
			case R.string.show05m:
				MusicApplication.getInstance().setAllSongFilterBySize(2);
				break;
			case R.string.show1m:
				MusicApplication.getInstance().setAllSongFilterBySize(3);
				break;
			case R.string.show15m:
				MusicApplication.getInstance().setAllSongFilterBySize(4);
				break;
			}
			MusicList.this.notifyBackToPreviousLevel(MusicList.this);
			Speaker.getInstance().speak(MusicList.this.getString(R.string.size_filter_set_suc));
		}
	};
	// 设置中部分内容选项的点击处理
	AdapterView.OnItemClickListener settingsClickListener = new AdapterView.OnItemClickListener() {
		// Held by the listener across clicks and replaced by each case that opens a sub-level;
		// cases that return early leave it untouched.
		ListTouchFormActivity.ListLevel level = null;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MenuCommand item = (MenuCommand) mItemList.get(position);

			String enterPrompt = "", helpText = "";
			switch (item.cmdStrId) {
			case R.string.autosleepsetting:
				level = new ListTouchFormActivity.ListLevel(MusicPlayService.AUTO_SLEEP_LABELS, sleepTimerClickListener, null, null);
				enterPrompt = MusicList.this.getString(R.string.auto_sleep_time_w);
				helpText = MusicList.this.getString(R.string.auto_sleep_time_w);
				break;
			case R.string.musicplaymode:
				level = new ListTouchFormActivity.ListLevel(playModeIds, playModeClickListener, null, null);
				enterPrompt = MusicList.this.getString(R.string.music_playback_mode_1);
				helpText = MusicList.this.getString(R.string.music_playback_mode);
				break;
			case R.string.allsongfilter:
				level = new ListTouchFormActivity.ListLevel(null, filterClickListener, filterOptionsBuilder, filterOptionsBuilder);
				enterPrompt = MusicList.this.getString(R.string.allsongfilter_view);
				helpText = MusicList.this.getString(R.string.allsongfilter_view);
				break;
			case R.string.yyy_nextsong:
				// Before turning shake-to-next-song on, registers a throwaway accelerometer
				// listener only to check that the sensor is available, and unregisters it at once.
				// If registration fails, the setting stays unchanged. Turning the setting off skips
				// this check.
				if (!MusicApplication.getInstance().isShakeOpen()) {
					SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
					Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					SensorEventListener probe = new SensorEventListener() {
						@Override
						public void onSensorChanged(SensorEvent event) {
						}

						@Override
						public void onAccuracyChanged(Sensor sensor, int accuracy) {
						}
					};
					if (!sensorManager.registerListener(probe, accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
						Speaker.getInstance().speak(MusicList.this.getString(R.string.failed_to_turn_on_s));
						return;
					}
					sensorManager.unregisterListener(probe);
				}
				// Default false: with no stored value the first toggle writes true and speaks the
				// opened prompt.
				toggleSetting("YYY_Open", false);
				return;
			case R.string.yyy_vibrate:
				// Vibration defaults to on, so the first toggle with no stored value writes false
				// and speaks closed.
				toggleSetting("YYYvibrate_Open", true);
				return;
			case R.string.song_orderby_display_name:
				boolean isOrderBySongName = MusicApplication.getInstance().isSongOrderByDisplayName();
				MusicApplication.getInstance().setSongOrderByDisplayName(!isOrderBySongName);
				// The description is set before speaking so the spoken text names the new order;
				// fillItemList then replaces every row, this one included, from the stored
				// preference.
				item.cmdDes = MusicList.this.getString(!isOrderBySongName ? R.string.sort_by_song_name : R.string.sort_by_time);
				Fusion.syncTTS(MusicList.this.getString(R.string.switch_to) + item.cmdDes);
				settingsItemsBuilder.fillItemList();
				mListAdapter.notifyDataSetChanged();
				return;
			case R.string.reportmusicnameinswicth:
				toggleSetting("reportmusicnameinswicth", false);
				return;
			case R.string.save_history_mode:
				enter(new CommonListFragment(MusicList.this) {
					@Override
					public void fillListView(List<MenuItem> itemList) {
						// Each row's cmdStrId is its index i, not a string id, so onCmdItemClicked
						// stores 0 or 1; settingsItemsBuilder reads that back as an index into
						// saveHistoryIds, so picking the second row stores 1 and shows save_none.
						for (int i = 0; i < saveHistoryIds.length; i++)
							itemList.add(new MenuCommand(i, MusicList.this.getString(saveHistoryIds[i])));
					}

					@Override
					public String getPromptText() {
						return MusicList.this.getString(R.string.select_the_playback);
					}

					@Override
					public void onCmdItemClicked(MenuCommand item) {
						MusicApplication.getInstance().setSaveHistoryMode(item.cmdStrId);
						Fusion.syncForceTTS(MusicList.this.getString(R.string.set_successfully));
						mActivity.back();
					}
				});
				return;
			default:
				return;
			}
			// Reached only by the three cases that assign level (auto sleep, play mode, song
			// filter); every other case returns earlier.
			level.setStrings(enterPrompt, helpText);
			MusicList.this.notifyNewLevelEnter(MusicList.this, level);
		}
	};
	// 设置中部分内容的列表项的填充
	ListTouchFormActivity.ItemListSupport settingsItemsBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			// Row order here is the position order settingsClickListener receives, though it
			// dispatches on cmdStrId rather than position.
			mItemList.clear();
			String itemString = MusicList.this.getString(R.string.musicplaymode);
			MenuCommand item = new MenuCommand(R.string.musicplaymode, itemString);
			// A missing preference reads as 1, so an unset play mode is shown as allloop.
			switch (MusicApplication.getInstance().getPrefInt("music_play_mode", 1)) {
			case 1:
				item.cmdDes = MusicList.this.getString(R.string.allloop);
				break;
			case 2:
				item.cmdDes = MusicList.this.getString(R.string.alllooprandom);
				break;
			case 3:
				item.cmdDes = MusicList.this.getString(R.string.singleloop);
				break;
			case 4:
				item.cmdDes = MusicList.this.getString(R.string.singlesong);
				break;
			}
			mItemList.add(item);
			itemString = MusicList.this.getString(R.string.autosleepsetting);
			item = new MenuCommand(R.string.autosleepsetting, itemString);
			int auto_sleep = MusicApplication.getInstance().getAutoSleep();
			// getAutoSleep is used directly as an index into AUTO_SLEEP_LABELS, so the stored
			// value must stay within that array's bounds.
			item.cmdDes = MusicList.this.getString(MusicPlayService.AUTO_SLEEP_LABELS[auto_sleep]);
			mItemList.add(item);
			itemString = MusicList.this.getString(R.string.yyy_nextsong);
			String itemStatus = MusicApplication.getInstance().isShakeOpen() ? MusicList.this.getString(com.elvator.support.R.string.switch_on) : MusicList.this.getString(com.elvator.support.R.string.close);
			item = new MenuCommand(R.string.yyy_nextsong, itemString, itemStatus);
			mItemList.add(item);
			itemString = MusicList.this.getString(R.string.yyy_vibrate);
			itemStatus = MusicApplication.getInstance().isVibrateOpen() ? MusicList.this.getString(com.elvator.support.R.string.switch_on) : MusicList.this.getString(com.elvator.support.R.string.close);
			item = new MenuCommand(R.string.yyy_vibrate, itemString, itemStatus);
			mItemList.add(item);
			itemString = MusicList.this.getString(R.string.allsongfilter);
			item = new MenuCommand(R.string.allsongfilter, itemString);
			mItemList.add(item);

			mItemList.add(new MenuCommand(R.string.song_orderby_display_name, getString(R.string.song_orderby_display_name), getString(MusicApplication.getInstance().isSongOrderByDisplayName() ? R.string.sort_by_song_name : R.string.sort_by_time)));

			String title = getString(R.string.reportmusicnameinswicth);
			String desc = MusicApplication.getInstance().isReportMusicNameInSwitch() ? getString(com.elvator.support.R.string.switch_on) : getString(com.elvator.support.R.string.close);
			item = new MenuCommand(R.string.reportmusicnameinswicth, title, desc);
			mItemList.add(item);

			// getSaveHistoryMode must return 0 or 1, the only indexes saveHistoryIds has.
			mItemList.add(new MenuCommand(R.string.save_history_mode, getString(R.string.save_history_mode), getString(saveHistoryIds[MusicApplication.getInstance().getSaveHistoryMode()])));
		}
	};
	private int[] saveHistoryIds = { R.string.save_all, R.string.save_none };

	// 播放列表列表项的填充
	ListTouchFormActivity.ItemListSupport playlistsBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			mItemList.clear();
			// Only the id and name columns are requested, read back by index 0 and 1 into each
			// PlaylistItem.
			String[] cols = new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
			// All external MediaStore playlists are queried, with no selection and no sort order.
			Cursor cursor = MusicList.this.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, null, null, null);
			// A null or empty cursor adds no playlists, leaving only the create row.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					mItemList.add(new PlaylistItem(cursor.getLong(0), cursor.getString(1)));
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			// The create row is always last and is the only MenuCommand at this level, which is
			// how playlistsClickListener tells it apart from PlaylistItem rows.
			mItemList.add(new MenuCommand(R.string.createplaylist, MusicList.this.getString(R.string.createplaylist)));
		}
	};
	// 由播放列表选择打开的播放列表操作选项框
	int[] playlistOpIds = { R.string.playplaylist, R.string.addtoplaylist, R.string.deletefromplaylist, R.string.viewplaylist, R.string.deleteplaylist };
	AdapterView.OnItemClickListener playlistOpClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent;
			// Every case works on currentPlaylist, which playlistsClickListener sets before
			// pushing this level.
			switch (((MenuCommand) mItemList.get(position)).cmdStrId) {
			case R.string.playplaylist:
				// Loads the playlist into LocalSongs.songs and hands it to the player under the
				// playlist's own id, starting at the first song.
				if (LocalSongs.loadPlaylistSongs(MusicList.this, currentPlaylist.id) > 0) {
					intent = new Intent(MusicList.this, MusicPlayUI.class);
					PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, currentPlaylist.id);
					intent.putExtra("positiontoplay", 0);
					MusicList.this.startActivity(intent);
				} else
					Speaker.getInstance().speak(MusicList.this.getString(R.string.no_songs_in_playlis));
				break;
			case R.string.addtoplaylist:
				ListTouchFormActivity.ListLevel level;
				// Only when some local songs are not yet in the playlist does it push the chooser
				// of all songs or a single folder; otherwise it speaks that there are none.
				if (LocalSongs.loadSongsExcludingPlaylist(MusicList.this, currentPlaylist.id) > 0) {
					level = new ListTouchFormActivity.ListLevel(null, playlistSongSelectClickListener, allSongsForPlaylistBuilder, allSongsForPlaylistBuilder);
					level.setStrings(MusicList.this.getString(R.string.songdirsview), MusicList.this.getString(R.string.songdirsview));
					MusicList.this.notifyNewLevelEnter(MusicList.this, level);
				} else
					Speaker.getInstance().speak(MusicList.this.getString(R.string.no_songs_locally));
				break;
			case R.string.deletefromplaylist:
				if (LocalSongs.loadPlaylistSongs(MusicList.this, currentPlaylist.id) > 0) {
					// The song selector opens in mode 2 with this playlist's id, started without a
					// request code.
					intent = new Intent(MusicList.this, MusicSelectActivity.class);
					intent.putExtra("mode", 2);
					intent.putExtra("playlistId", currentPlaylist.id);
					MusicList.this.startActivity(intent);
				} else
					Speaker.getInstance().speak(MusicList.this.getString(R.string.no_songs_in_playlis));
				break;
			case R.string.viewplaylist:
				if (LocalSongs.loadPlaylistSongs(MusicList.this, currentPlaylist.id) > 0)
					MusicList.this.openSongList();
				else
					Speaker.getInstance().speak(MusicList.this.getString(R.string.no_songs_in_playlis));
				break;
			case R.string.deleteplaylist:
				intent = new Intent(MusicList.this, DialogActivity.class);
				// Confirmation runs in DialogActivity; request code 6 makes onActivityResult
				// delete the playlist on RESULT_OK.
				intent.putExtra("PromptString", MusicList.this.getString(R.string.del_playlist_w, currentPlaylist.name));
				MusicList.this.startActivityForResult(intent, 6);
				break;
			default:
				return;
			}
		}
	};
	/**
	 * Stays set after leaving the operations level, because onActivityResult cases 6 and 7 still
	 * read it.
	 */
	private PlaylistItem currentPlaylist = null;// 由播放列表选择后的当前播放列表

	// 播放列表选择点击事件处理
	AdapterView.OnItemClickListener playlistsClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListTouchFormActivity.ListLevel level;
			// The only MenuCommand here is the trailing create row; every other row is a
			// PlaylistItem.
			if (mItemList.get(position) instanceof MenuCommand) {
				InputDialog.OnValidatorListener listener = new InputDialog.OnValidatorListener() {

					@Override
					public void onValid(String value) {
						ContentResolver resolver = getContentResolver();
						// Looks up an existing playlist with exactly this name; on an empty cursor
						// moveToFirst leaves it after the last row, so id stays -1 and the insert
						// goes ahead.
						Cursor c = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
								new String[] { value }, MediaStore.Audio.Playlists.NAME);
						int id = -1;
						if (c != null) {
							c.moveToFirst();
							if (!c.isAfterLast()) {
								id = c.getInt(0);
							}
							c.close();
						}
						if (id >= 0) {
							Speaker.getInstance().speak(getString(R.string.playlist_already_ex));
							return;
						} else {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Audio.Playlists.NAME, value);
							// A null Uri means the insert failed; the missing-card prompt is
							// spoken as well only when hasSdCard is false.
							Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
							if (uri != null) {
								Speaker.getInstance().speak(getString(R.string.playlist_created_su));
								back();
								return;
							} else {
								Speaker.getInstance().speak(getString(R.string.failed_to_create_pl));
								if (CommonUtil.hasSdCard(MusicList.this))
									return;
								Speaker.getInstance().speak(MusicList.this.getString(R.string.memory_card_not_fou));
								return;
							}
						}

					}
				};
				InputDialog.openInput(MusicList.this, getString(R.string.input_playlistname), null, null, InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator, listener);
			} else {
				// Remembered for the operations level and for its later activity results.
				currentPlaylist = (PlaylistItem) mItemList.get(position);
				level = new ListTouchFormActivity.ListLevel(playlistOpIds, playlistOpClickListener, null, null);
				level.setStrings(MusicList.this.getString(R.string.playlistoptview), MusicList.this.getString(R.string.playlistoptview));
				MusicList.this.notifyNewLevelEnter(MusicList.this, level);

			}
		}
	};

	// 本地音乐文件夹列表项的填充
	ListTouchFormActivity.ItemListSupport songDirsBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			mItemList.clear();
			// Rows are the LocalSongs.folders entries themselves, so a click position indexes that
			// list directly, as songDirClickListener relies on.
			mItemList.addAll(LocalSongs.folders);
		}
	};

	// 所选文件夹内歌曲列表项的填充
	ListTouchFormActivity.ItemListSupport songDirSongsBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			mItemList.clear();
			// Index into LocalSongs.folders, set by songDirClickListener. It must still be
			// valid when this level is rebuilt.
			mItemList.addAll(LocalSongs.folders.get(selectedFolderIndex).songs);
		}
	};
	/**
	 * Position of the folder last opened; it is 0 until songDirClickListener sets it.
	 */
	private int selectedFolderIndex = 0;

	AdapterView.OnItemClickListener songDirSongClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// LocalSongs.songs is replaced by the folder's songs so the clicked row index is the
			// same index in the queue. The queue is handed over under id -2, and the last-played
			// branch treats -1 and -2 alike by reloading all songs.
			LocalSongs.songs.clear();
			LocalSongs.songs.addAll(LocalSongs.folders.get(selectedFolderIndex).songs);
			Intent intent = new Intent(MusicList.this, MusicPlayUI.class);
			PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, -2L);
			intent.putExtra("positiontoplay", position);
			MusicList.this.startActivity(intent);
		}
	};

	ListTouchFormActivity.ItemListSupport allSongsForPlaylistBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			mItemList.clear();
			// Row 0 is the all-songs command and the folders follow, so every folder position is
			// shifted by one.
			mItemList.add(new MenuCommand(R.string.allsongforplaylist, MusicList.this.getString(R.string.allsongforplaylist)));
			mItemList.addAll(LocalSongs.folders);
		}
	};

	AdapterView.OnItemClickListener playlistSongSelectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 joins the songs of every folder; position n picks folder n-1, so position
			// 3 uses folders.get(2).
			if (mItemList.get(position) instanceof MenuCommand) {
				LocalSongs.songs.clear();
				for (int i = 0; i < LocalSongs.folders.size(); i++)
					LocalSongs.songs.addAll(LocalSongs.folders.get(i).songs);

			} else {
				LocalSongs.songs.clear();
				LocalSongs.songs.addAll(LocalSongs.folders.get(position - 1).songs);
			}
			// Mode 1 with the playlist id opens the selector; request code 7 brings
			// onActivityResult back to rebuild or leave this level.
			Intent intent = new Intent(MusicList.this, MusicSelectActivity.class);
			intent.putExtra("mode", 1);
			intent.putExtra("playlistId", currentPlaylist.id);
			MusicList.this.startActivityForResult(intent, 7);
		}
	};

	AdapterView.OnItemClickListener songDirClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Saved before pushing so that songDirSongsBuilder and songDirSongClickListener index
			// the same folder.
			selectedFolderIndex = position;
			ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(null, songDirSongClickListener, songDirSongsBuilder, songDirSongsBuilder);
			level.setStrings(MusicList.this.getString(R.string.allsongview), MusicList.this.getString(R.string.allsongview));
			MusicList.this.notifyNewLevelEnter(MusicList.this, level);
		}
	};

	// 最高层菜单的项选择点击事件处理
	AdapterView.OnItemClickListener mainClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dispatch goes by item type and cmdStrId, never by position, so conditional rows such
			// as musicui or the last-played row can shift without breaking it.
			MenuItem item = mItemList.get(position);
			Intent intent = null;
			if (item instanceof MenuCommand) {
				ListTouchFormActivity.ListLevel level;
				int cmdId = ((MenuCommand) item).cmdStrId;
				if (cmdId == R.string.localsongs) {
					StatEvents.report(MusicList.this, "Music_2");
					// Each load returns a count, and zero speaks a not-found prompt instead of
					// opening an empty list.
					if (LocalSongs.loadAllSongs(MusicList.this) > 0)
						MusicList.this.openSongList();
					else
						Speaker.getInstance().speak(MusicList.this.getString(R.string.no_local_songs_foun));
					return;
				}

				if (cmdId == R.string.localsongsearch) {
					StatEvents.report(MusicList.this, "Music_1");
					InputDialog.OnValidatorListener listener = new InputDialog.OnValidatorListener() {
						@Override
						public void onValid(String value) {
							// A positive count opens SongListFragment, which lists
							// LocalSongs.songs.
							if (LocalSongs.searchSongs(MusicList.this, value) > 0)
								MusicList.this.openSongList();
							else
								Speaker.getInstance().speak(MusicList.this.getString(R.string.no_related_songs_fo));
						}
					};
					InputDialog.openInput(MusicList.this, MusicList.this.getString(R.string.please_enter_the_so), null, null, InputType.TYPE_CLASS_TEXT, InputDialog.DefaultValidator, listener);
					return;
				}

				if (cmdId == R.string.musicsettings) {
					StatEvents.report(MusicList.this, "Music_7");
					level = new ListTouchFormActivity.ListLevel(null, settingsClickListener, settingsItemsBuilder, settingsItemsBuilder);
					level.setStrings(MusicList.this.getString(R.string.music_settings_inte), MusicList.this.getString(R.string.music_settings_inte_1));
					MusicList.this.notifyNewLevelEnter(MusicList.this, level);
					return;
				}

				if (cmdId == R.string.playlist) {
					StatEvents.report(MusicList.this, "Music_4");
					level = new ListTouchFormActivity.ListLevel(null, playlistsClickListener, playlistsBuilder, playlistsBuilder);
					level.setStrings(MusicList.this.getString(R.string.playlistview), MusicList.this.getString(R.string.playlistview));
					MusicList.this.notifyNewLevelEnter(MusicList.this, level);
					return;
				} else if (cmdId == R.string.localsongsdir) {
					StatEvents.report(MusicList.this, "Music_3");
					if (LocalSongs.loadSongsByPath(MusicList.this) > 0) {
						level = new ListTouchFormActivity.ListLevel(null, songDirClickListener, songDirsBuilder, songDirsBuilder);
						level.setStrings(MusicList.this.getString(R.string.songdirsview), MusicList.this.getString(R.string.songdirsview));
						MusicList.this.notifyNewLevelEnter(MusicList.this, level);
					} else {
						Speaker.getInstance().speak(MusicList.this.getString(R.string.no_local_songs_foun));
					}
					return;
				} else if (cmdId == R.string.musicui) {
					StatEvents.report(MusicList.this, "Music_30");
					// Falls through to the shared startActivity at the end of this method.
					intent = new Intent(MusicList.this, MusicPlayUI.class);
				} else if (cmdId == R.string.item_sync) {
					// 弹出同步v1的界面，用于登录
					NewDAuth.getInstance().loginCloud(MusicList.this, MusicList.this.getPackageName(), new IDAuthTask() {

						// runAfter returns 200 without further work, so a completed login reaches
						// postTask with reason 200 and opens Syncv1Activity; any other reason
						// speaks msg when it is not empty.
						@Override
						public int runAfter(Context context, AsyncTaskDialog dialog, String token) {
							return 200;// 直接进入
						}

						@Override
						public void postTask(Context context, int reason, String msg) {
							if (reason == 200)
								context.startActivity(new Intent(context, Syncv1Activity.class));
							else if (!Fusion.isEmpty(msg))
								Fusion.syncForceTTS(msg);
						}

					});
					return;
				} else if (cmdId == R.string.playhistory) {
					// History needs a storage card; without one a prompt is spoken and the menu
					// stays where it is.
					if (!CommonUtil.hasSdCard(MusicList.this)) {
						Speaker.getInstance().speak(MusicList.this.getString(R.string.no_data_card_found));
						return;
					}
					intent = new Intent(MusicList.this, PlayHistoryActivity.class);
				} else
					return;
			} else if (item instanceof LastPlayedItem) {
				StatEvents.report(MusicList.this, "Music_32");
				boolean isPlaying = false;
				// Playback counts as ongoing only when the queue is local (not downloaded) and the
				// player reports isPlaying. Otherwise the last song is reloaded from scratch.
				if (PlaybackManager.getInstance().getPlayerControl() != null) {
					SongItemWrapper queue = PlaybackManager.getInstance().getPlayerControl().getCurrentItem();
					if (queue != null && !queue.isDownloaded())
						isPlaying = PlaybackManager.getInstance().getPlayerControl().isPlaying();
				}

				if (!isPlaying) {
					String lastPath = ((LastPlayedItem) item).getSongItem().data;
					// 直接jump到音乐界面
					int songIndex = 0;
					intent = new Intent(MusicList.this, MusicPlayUI.class);
					// The stored playlist id must parse as a long or parseLong throws; -1 and -2
					// reload all songs, and any other id reloads that MediaStore playlist.
					long playlistId = Long.parseLong(MusicApplication.getInstance().getPlaylistId());
					if (playlistId == -1 || playlistId == -2)
						LocalSongs.loadAllSongs(MusicList.this);
					else
						LocalSongs.loadPlaylistSongs(MusicList.this, playlistId);
					// Searches the reloaded queue for the last song by its data path.
					songIndex = findSongIndex(lastPath);

					if (-1 != songIndex) {
						// When the song is found, the queue keeps the playlist id that LocalSongs
						// recorded for it.
						PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, LocalSongs.currentPlaylistId);
					} else {
						// 尝试扫描所有电话文件夹，并在列表中查找。
						LocalSongs.loadAllSongs(MusicList.this);
						// Fallback: the whole library becomes the queue under id -1 and is
						// searched again.
						PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, -1L);
						songIndex = findSongIndex(lastPath);
						if (songIndex == -1) {
							// 打开音乐文件播放
							intent.putExtra("MusicPathName", lastPath);
							// If it is still missing, the player gets only the path through
							// MusicPathName and no position.
							startActivityForResult(intent, 2);
							return;
						}
					}

					// Carries the song index and the stored last position; request code 2 makes
					// onActivityResult rebuild this root list when the player screen closes.
					intent.putExtra("positiontoplay", songIndex);
					intent.putExtra("LastPosition", MusicApplication.getInstance().getLastPosition());
					startActivityForResult(intent, 2);
					return;
				}

				// A local queue is already playing, so the player screen opens without extras.
				intent = new Intent(MusicList.this, MusicPlayUI.class);
			} else
				return;
			MusicList.this.startActivity(intent);
		}

	};
	// 最高层菜单项的填充
	ListTouchFormActivity.ItemListSupport mainItemsBuilder = new ListTouchFormActivity.ItemListSupport() {
		@Override
		public void fillItemList() {
			// Seven fixed commands come first; the now-playing and last-played rows are added only
			// when their conditions hold.
			mItemList.clear();
			// 本地音乐搜索
			mItemList.add(new MenuCommand(R.string.localsongsearch, MusicList.this.getString(R.string.localsongsearch)));
			// 本地音乐查看
			mItemList.add(new MenuCommand(R.string.localsongs, MusicList.this.getString(R.string.localsongs)));
			// 本地音乐文件夹选择
			mItemList.add(new MenuCommand(R.string.localsongsdir, MusicList.this.getString(R.string.localsongsdir)));

			// 播放列表选择
			mItemList.add(new MenuCommand(R.string.playlist, MusicList.this.getString(R.string.playlist)));

			// 播放历史
			mItemList.add(new MenuCommand(R.string.playhistory, getString(R.string.playhistory)));

			// 设置界面选择
			mItemList.add(new MenuCommand(R.string.musicsettings, MusicList.this.getString(R.string.musicsettings)));
			// 同步播放列表
			mItemList.add(new MenuCommand(R.string.item_sync, MusicList.this.getString(R.string.item_sync)));

			// 当前播放音乐
			if (PlaybackManager.getInstance().getPlayerControl() != null && PlaybackManager.getInstance().getPlayerControl().isPlaying())
				mItemList.add(new MenuCommand(R.string.musicui, MusicList.this.getString(R.string.musicui)));
			else
				LocalSongs.setPlayingFlag(MusicList.this, false);
			// 最后播放歌曲路径，播放当前默认歌曲
			String path = MusicApplication.getInstance().getLastSongPath();
			// The last-played row needs a stored path, a file still on disk and a LocalSongItem
			// found for that path.
			if (path != null) {
				LocalSongItem item = LocalSongs.findSongByPath(MusicList.this, path);
				if (new File(path).exists() && item != null)
					mItemList.add(new LastPlayedItem(item));
			}
		}
	};

	/**
	 * 根据歌曲路径查找歌曲在列表中的位置
	 * 
	 * @return 歌曲在列表中的位置，若不在列表中，返回 -1
	 */
	private int findSongIndex(String path) {
		// Linear scan of LocalSongs.songs comparing data paths, where the first match wins; path
		// must not be null, since equals is called on it.
		int position = -1;
		for (int i = 0; i < LocalSongs.songs.size(); i++) {
			if (path.equals(LocalSongs.songs.get(i).data)) {
				position = i;
				break;
			}
		}

		return position;
	}

	// 主线程消息处理
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 2 rebuilds the root rows before notifying, what 1 only notifies, and anything
			// else is ignored. The handler is bound to the thread that creates the activity, so
			// onFinished can post from elsewhere.
			switch (msg.what) {
			case 1:
				break;
			case 2:
				mainItemsBuilder.fillItemList();
				break;
			default:
				return;
			}
			mListAdapter.notifyDataSetChanged();
		}
	};

	// 设置操作切换的结果报告
	private void toggleSetting(String key, boolean defaultValue) {
		// Reads with the caller's default, stores the negation and speaks the new state: a stored
		// true becomes false and speaks closed.
		boolean isSet = MusicApplication.getInstance().getPrefBoolean(key, defaultValue);
		MusicApplication.getInstance().putBoolean(key, !isSet);
		Speaker.getInstance().speak(getString(isSet ? R.string.closed : R.string.opened));
		settingsItemsBuilder.fillItemList();
		mListAdapter.notifyDataSetChanged();
	}

	// 进入歌曲列表
	private void openSongList() {
		// SongListFragment shows whatever LocalSongs.songs holds at this moment.
		enter(new SongListFragment(this, this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes: 2 means the player screen closed, 4 pops one level, 6 is the playlist delete
		// confirmation, 7 means the add-to-playlist selector closed, and 1000 is the updater.
		// super runs for every code.
		switch (requestCode) {
		case 2:
			mainItemsBuilder.fillItemList();
			mListAdapter.notifyDataSetChanged();
			break;
		case 4:
			notifyBackToPreviousLevel(this);
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				// 确认后删除播放列表，并返回上一级
				getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME + "=?", new String[] { currentPlaylist.name });
				// Deletion matches by name, and the create dialog refuses a second playlist with
				// an existing name. The player is then told to stop this playlist id, and one
				// level is popped.
				Speaker.getInstance().speak(MusicList.this.getString(R.string.deleted_successfull));
				if (PlaybackManager.getInstance().getPlayerControl() != null)
					PlaybackManager.getInstance().getPlayerControl().stopPlaylist(currentPlaylist.id);
				notifyBackToPreviousLevel(this);
			}
			break;
		case 7:
			// Runs on any result code: if songs remain outside the playlist the chooser is
			// rebuilt, otherwise the level pops.
			if (LocalSongs.loadSongsExcludingPlaylist(MusicList.this, currentPlaylist.id) > 0) {
				allSongsForPlaylistBuilder.fillItemList();
				mListAdapter.notifyDataSetChanged();
			} else
				notifyBackToPreviousLevel(MusicList.this);
			break;
		case 1000:// 自动更新应用
			if (resultCode == RESULT_OK) {
				appUpdater.installUpdate();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Level 1 is the root. Leaving it also turns repeat off when a player exists but is not
		// playing, undoing the setRepeat(true) from onCreate.
		if (mCurrentLevel == 1) {
			Speaker.getInstance().stop();
			if (PlaybackManager.getInstance().getPlayerControl() != null && !PlaybackManager.getInstance().getPlayerControl().isPlaying()) {
				PlaybackManager.getInstance().setRepeat(false);
			}
			super.onBackPressed();
		} else {
			Speaker.getInstance().speak(getString(R.string.back));
			notifyBackToPreviousLevel(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runtime storage and phone-state permissions are requested through the helper with
		// request code 110. The result arrives in onGranted or onDenied.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			String permissions[] = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };
			PermissionRequest.Builder permission = PermissionHelper.with(this);
			permission.permissions(permissions);
			permission.request(110, this);
		}

		CommonUtil.prepareActivity(this);
		// Directories are scanned and history records trimmed before any level is built.
		LocalSongs.scanDirectories(this);
		PlayHistoryDbHelper.trimRecords(this);
		// The service is started only when PlaybackManager has no player control yet; the binding
		// below happens either way.
		if (PlaybackManager.getInstance().getPlayerControl() == null) {
			Intent intent = new Intent();
			intent.setClass(this, MusicPlayService.class);
			startService(intent);
		}
		CommonUtil.initActivity(this);
		Speaker.getInstance().init(this);
		Speaker.getInstance().bindService(this, PlaybackManager.serviceConnection);
		PlaybackManager.getInstance().setRepeat(true);
		PlaybackManager.getInstance().setFinishCallback(this);
		// launch_silent replaces the spoken entry prompt with "." while the help text stays the
		// same.
		boolean isSilent = getIntent().getBooleanExtra("launch_silent", false);
		ListTouchFormActivity.ListLevel level = new ListTouchFormActivity.ListLevel(null, mainClickListener, mainItemsBuilder, mainItemsBuilder);
		level.setStrings(isSilent ? "." : getString(R.string.selectmusic_w), getString(R.string.selectmusic_w));
		this.notifyNewLevelEnter(this, level);
		appUpdater = new AppUpdater(getString(com.elvator.support.R.string.app_name), "music", this);
		appUpdater.checkUpdate();
	}

	/**
	 * One MediaStore playlist row: its id drives playback and stopPlaylist, and its name is shown,
	 * spoken and used for deletion.
	 */
	class PlaylistItem extends MenuItem {
		long id;
		String name;

		public PlaylistItem(long id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		protected String getItem() {
			return name;
		}

		@Override
		protected String getSpeakString() {
			return name;
		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Any failure while detaching or unbinding is swallowed so super.onDestroy still runs;
			// unbinding is skipped when musicService is null.
			PlaybackManager.getInstance().attachActivity(null);

			PlaybackManager.getInstance().setFinishCallback(null);
			if (PlaybackManager.musicService != null)
				unbindService(PlaybackManager.serviceConnection);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume as well as in onCreate, so the finish callback points at this
		// activity whenever it is in front.
		PlaybackManager.getInstance().setFinishCallback(this);
		ActivityTracker.onResume(this);
	}

	/**
	 * Root-menu row for the last played song, recognised by its type in mainClickListener.
	 */
	public class LastPlayedItem extends MenuItem {
		LocalSongItem songItem;

		@Override
		protected String getDescription() {
			return "";
		}

		@Override
		protected int getIconResourceId() {
			return com.elvator.support.R.drawable.ic_mp_song_playback;
		}

		@Override
		protected String getItem() {
			return null != songItem ? songItem.displayName : null;
		}

		@Override
		protected String getSpeakString() {
			String speakText = null;
			if (null != songItem && songItem.displayName != null) {
				// The last four characters are dropped, so "Song.mp3" gives "Song"; a displayName
				// shorter than four characters would make substring throw.
				speakText = MusicList.this.getString(R.string.last_music_played) + songItem.displayName.substring(0, songItem.displayName.length() - 4);
			}

			return speakText;
		}

		/**
		 * @param songItem
		 *            the songItem to set
		 */
		LastPlayedItem(LocalSongItem songItem) {
			super();
			this.songItem = songItem;
		}

		/**
		 * @return the songItem
		 */
		public LocalSongItem getSongItem() {
			return songItem;
		}
	}

	@Override
	public void onFinished() {
		// Only at the root level, because mItemList is shared and rebuilding the root rows while a
		// deeper level is shown would replace that level's items.
		if (this.mCurrentLevel == 1)
			uiHandler.sendEmptyMessage(2);

	}

	@Override
	public void onGranted() {

	}

	@Override
	public void onDenied(PermissionDenial result) {
		// Only a missing storage permission prompts, and a denied phone-state permission alone is
		// ignored. Confirming opens the app settings.
		if (!PermissionHelper.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			ConfirmDialog.open(this, getString(R.string.detected_incorrectl), getString(R.string.deset), (confirmed) -> {
				if (confirmed)
					CommonUtil.openAppSettings(MusicList.this);
			});
	}
}
