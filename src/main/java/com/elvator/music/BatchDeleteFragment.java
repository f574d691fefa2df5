/*
 * Lists every song in LocalSongs.songs for multiple selection and, on a long press, deletes the
 * selected ones after a spoken confirmation. The owning SongListFragment supplies the activity
 * whose strings are spoken, and the deletion itself runs in a DeleteSongsTask shown through an
 * AsyncTaskDialog.
 */
package com.elvator.music;

import android.text.TextUtils;

import com.elvator.common.MenuItem;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.KMultipleSelectFragment;

import java.util.ArrayList;
import java.util.List;

class BatchDeleteFragment extends KMultipleSelectFragment {
	final SongListFragment songList;

	BatchDeleteFragment(SongListFragment fragment, CommonListActivity activity) {
		super(activity);
		songList = fragment;
	}

	@Override
	public void fillListView(List<MenuItem> data) {
		// Songs are appended to whatever list the caller passed in, before the base class renders
		// it.
		data.addAll(LocalSongs.songs);
		super.fillListView(data);
	}

	@Override
	public void onLongPress() {
		final List<LocalSongItem> selectedSongs = new ArrayList<LocalSongItem>();
		// Only LocalSongItem entries marked selected are collected; other MenuItem types in the
		// model are skipped.
		for (MenuItem item : getListModel()) {
			if (item instanceof LocalSongItem && item.isSelected())
				selectedSongs.add((LocalSongItem) item);
		}

		if (selectedSongs.isEmpty())
			Fusion.syncTTS(songList.musicList.getString(R.string.you_have_not_select));
		else {
			ConfirmDialog.open(mActivity, songList.musicList.getString(R.string.selected_songs_del_confirm), (result) -> {
				if (result) {
					// 检查一下播放音乐是不是被选中的，是的话先释放播放器
					try {
						// Any exception here, such as from a missing player or current item, is
						// swallowed so deletion still goes ahead; the player is released only when
						// its current song's data path equals that of a selected song.
						PlaybackManager.PlayerControl control = PlaybackManager.getInstance().getPlayerControl();
						LocalSongItem currentSong = control.getCurrentItem().getLocalSong();
						for (LocalSongItem song : selectedSongs) {
							if (TextUtils.equals(song.data, currentSong.data)) {
								control.release();
								break;
							}
						}
					} catch (Exception e) {
					}

					// selectedSongs is captured before the dialog opens, so later selection changes do not
					// affect what gets deleted.
					AsyncTaskDialog.open(this.mActivity, null, songList.musicList.getString(R.string.delete), new DeleteSongsTask(this, selectedSongs));
				}
			});
		}
	}
}
