/*
 * Lets the user tick songs from the scanned library, then either add them to a MediaStore playlist
 * (mode 1) or remove them from it (mode 2). The mode and playlist come from the launching intent.
 * fillItemList wraps each song in a SongSelectItem, with a select-all command at the head in mode
 * 1, and taps toggle items. A right fling, or holding the center or enter key, runs
 * collectSelection to gather the ticked audio ids. applySelection then writes them, refreshes the
 * player's playlist and finishes.
 */
package com.elvator.music;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Feedback;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.common.Speaker;
import com.elvator.common.LogUtil;
import com.elvator.common.gesture.GestureEvents;
import com.elvator.common.gesture.GestureHandler;
import com.elvator.music.kc.R;

import lib.tracking.lifecycle.ActivityTracker;

public class MusicSelectActivity extends MusicCommonListActivity {
	/**
	 * Wraps a song for this screen and keeps its own tick state, separate from the song's; text
	 * and icon come from the song.
	 */
	class SongSelectItem extends MenuItem {
		private boolean selected = false;
		private LocalSongItem song = null;

		public SongSelectItem(LocalSongItem song) {
			this.song = song;
		}

		public void select() {
			selected = true;
		}

		public void toggleSelected() {
			selected = !selected;
			// Speaks the new state right away so the change is heard without reading the item
			// again.
			Speaker.getInstance().speak(getString(selected ? R.string.selected : com.elvator.support.R.string.uncheck));
		}

		@Override
		protected String getDescription() {
			return "" + song.getDescription() + "   "
					+ getString(selected ? R.string.selected : R.string.not_selected);
		}

		@Override
		protected int getIconResourceId() {
			return song.getIconResourceId();
		}

		@Override
		protected String getItem() {
			return song.getItem();
		}

		@Override
		protected String getSpeakString() {
			return getItem() + "," + getDescription();
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

	}

	ListTouchFormActivity.ItemListSupport itemListener = new ListTouchFormActivity.ItemListSupport() {

		@Override
		public void fillItemList() {
			mItemList.clear();
			// In mode 1 the select-all command sits at index 0, so songs start at index 1;
			// collectSelection relies on this offset.
			if (mode == 1)
				mItemList.add(new MenuCommand(R.string.allseled, getString(R.string.allseled)));
			for (int i = 0; i < LocalSongs.songs.size(); i++) {
				mItemList.add(new SongSelectItem(LocalSongs.songs.get(i)));
			}
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mItemList.get(position) instanceof MenuCommand) {
				// Starts at 1 to skip the command row; this path only exists in mode 1, where the
				// command was added.
				for (int i = 1; i < mItemList.size(); ++i) {
					((SongSelectItem) mItemList.get(i)).select();
				}
				Speaker.getInstance().speak(getString(R.string.all_selected));
			} else {
				((SongSelectItem) mItemList.get(position)).toggleSelected();
			}
			// Redraws the rows so the changed tick text is shown.
			mListAdapter.notifyDataSetChanged();
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				mListAdapter.notifyDataSetChanged();
			}
		}
	};


	private int mode = 1;// 1: add songs to Playlist; 2: remove songs from
					// Playlist
	private long playlistId = 0L;
	/**
	 * Reused by fillContentValues between batches of the same size.
	 */
	private ContentValues[] contentValues = null;
	/**
	 * Filled by collectSelection; only the first selectedCount entries are meaningful.
	 */
	private long[] audioIds = null;
	private int selectedCount = 0;

	private void addToPlaylist(Context context, long[] list, long playlistId) {
		if (list == null) {
			LogUtil.d("Util_", "MusicBase ListSelection null"); //$NON-NLS-1$
			return;
		}

		int len = list.length;
		ContentResolver resolver = context.getContentResolver();
		// Counting the current members gives the play-order base, so new songs are appended after
		// the existing ones.
		String[] projection = new String[]{"count(*)"};
		Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
				playlistId);
		Cursor cursor = resolver.query(uri, projection, null, null, null);
		if (cursor == null) {
			Speaker.getInstance().speak(getString(R.string.add_failed));
			return;
		}
		cursor.moveToFirst();
		int base = cursor.getInt(0);
		cursor.close();
		int numinserted = 0;
		// Inserts in batches of 1000. For example, 2500 ids with a base of 5 go in as 1000, 1000
		// and 500 rows with play orders 5 to 2504.
		for (int i = 0; i < len; i += 1000) {
			fillContentValues(list, i, 1000, base);
			numinserted += resolver.bulkInsert(uri, contentValues);
		}
		Speaker.getInstance().speak(getString(R.string.add_n2_of, numinserted));
		if (PlaybackManager.getInstance().getPlayerControl() != null) {
			PlaybackManager.getInstance().getPlayerControl().refreshPlaylist(this.playlistId);
		}
	}

	private void fillContentValues(long[] list, int offset, int len, int base) {
		// Shortens the last batch to what remains, e.g. offset 2000 of 2500 gives 500.
		if (offset + len > list.length) {
			len = list.length - offset;
		}
		// The array is rebuilt only when the batch size changes, so existing ContentValues are
		// overwritten in place.
		if (contentValues == null || contentValues.length != len) {
			contentValues = new ContentValues[len];
		}
		for (int i = 0; i < len; i++) {
			if (contentValues[i] == null) {
				contentValues[i] = new ContentValues();
			}
			contentValues[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER,
					Integer.valueOf(base + offset + i));
			contentValues[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID,
					Long.valueOf(list[offset + i]));
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mode = getIntent().getIntExtra("mode", 1);
		playlistId = getIntent().getLongExtra("playlistId", 0);

		ListTouchFormActivity.ListLevel firstLevel = new ListTouchFormActivity.ListLevel(null, itemClickListener, itemListener, itemListener);
		if (mode == 1 || mode == 2)
			firstLevel.setStrings(getString(R.string.musicselectview), getString(R.string.musicselectview));

		notifyNewLevelEnter(this, firstLevel);

		mListView.setGestureListener(GestureEvents.FLING_RIGHT, new GestureHandler.OnTouchActionListener() {

			@Override
			public void onTouchActionPerformed(MotionEvent event, GestureEvents.GestureAction action) {
				// A fling with nothing ticked only speaks a prompt; otherwise the selection is
				// applied at once, with no confirming step.
				if (collectSelection() <= 0)
					Speaker.getInstance().speak(getString(R.string.you_have_not_select));
				else
					applySelection();
				
			}
		});		
	}

    private int collectSelection() {
        int selectedCount = 0;
        audioIds = new long[mItemList.size()];
        // In mode 1 index 0 is the command row and is skipped; ticked ids are packed to the front
        // of audioIds.
        for (int i = mode == 1?1:0; i < audioIds.length; ++i) {
            if (((SongSelectItem)mItemList.get(i)).selected) {
                audioIds[selectedCount++] = ((SongSelectItem)mItemList.get(i)).song.id;
            }
        }
        this.selectedCount = selectedCount;
        return selectedCount;
    }

    private void applySelection() {
        if (mode == 1) {
            if (selectedCount == audioIds.length) {
                addToPlaylist(this, audioIds, playlistId);
            } else {
                // Copies just the packed ids so the unused trailing zeros are not inserted.
                long[] toBeAdded = new long[selectedCount];
                System.arraycopy(audioIds, 0, toBeAdded, 0,
                        toBeAdded.length);
                addToPlaylist(this, toBeAdded, playlistId);
            }
        } else if (mode == 2) {
            String[] whereArgs = new String[selectedCount];
            StringBuilder builder = new StringBuilder();
            // Builds one placeholder per id, e.g. three ids give "?,?,?", and binds the ids as
            // text arguments.
            for (int i = 0; i < whereArgs.length; ++i) {
                whereArgs[i] = String.valueOf(audioIds[i]);
                builder.append(i == whereArgs.length - 1 ? "?" : "?,");
            }
            int removedNum = getContentResolver().delete(
                    MediaStore.Audio.Playlists.Members.getContentUri("external",
                            playlistId), MediaStore.Audio.Playlists.Members.AUDIO_ID
                            + " in (" + builder + ")", whereArgs);
            Speaker.getInstance().speak(getString(R.string.total_deleted_n2, removedNum));
        }
        if (PlaybackManager.getInstance().getPlayerControl() != null) {
            PlaybackManager.getInstance().getPlayerControl().refreshPlaylist(playlistId);
        }
        // The activity always finishes after applying.
        MusicSelectActivity.this.finish();
    }

    /**
     * Counts key-down events of the current center/enter hold, repeats included; reset on every
     * key release.
     */
    int pressCount = 0;
    boolean longPressTriggered = false;
    boolean pendingCommit = false;
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) {
			pressCount++;
			// The tenth down event of one hold counts as a long press. It only announces the count
			// and arms the commit, which happens on release.
			if (pressCount >= 10 && !longPressTriggered) {
				longPressTriggered = true;
				Feedback.play(Feedback.EffectType.EFFECT_TYPE_NAV_RIGHT);
				int count = collectSelection();
				if (count <= 0) {
					Speaker.getInstance().speak(getString(R.string.you_have_not_select));
				} else {
					pendingCommit = true;
					Speaker.getInstance().speak(getString(R.string.song_selected_w, count));
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing after a long press applies an armed selection and returns without passing the
		// release to the base class.
		if ((keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode()) && longPressTriggered) {
			if (pendingCommit) {
				applySelection();
			}
			pressCount = 0;
			longPressTriggered = false;
			pendingCommit = false;
			return true;
		}
		pressCount = 0;
		longPressTriggered = false;
		pendingCommit = false;
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		PlaybackManager.getInstance().attachActivity(null);
		super.onDestroy();
	}

	  @Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onPause(this);
	}

	  @Override
	protected void onResume() {
		// Registers this screen with the playback manager while it is visible; onDestroy clears
		// it.
		PlaybackManager.getInstance().attachActivity(this);
		super.onResume();
		ActivityTracker.onResume(this);
	}
}
