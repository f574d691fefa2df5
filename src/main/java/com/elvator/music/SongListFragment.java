/*
 * Shows LocalSongs.songs as a list inside MusicList: tapping a song plays it, the ops menu opens
 * MusicPlayMenu for the selected song, and batch delete enters BatchDeleteFragment.
 */
package com.elvator.music;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.MenuItem;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.ui.CommonListActivity;

import java.util.List;

class SongListFragment extends MusicCommonListActivity.MusicListFragment {
	final MusicList musicList;
	private int selectedIndex = -1;

	SongListFragment(final MusicList musicList, CommonListActivity activity) {
		super(activity);
		this.musicList = musicList;
	}

	@Override
	public void fillListView(List<MenuItem> itemList) {
		itemList.addAll(LocalSongs.songs);
	}

	@Override
	public String getPromptText() {
		return musicList.getString(R.string.allsongview);
	}

	@Override
	public void enterBatchDelete() {
		mActivity.enter(new BatchDeleteFragment(this, mActivity));
	}

	@Override
	protected void showOpsMenu() {
		int index = musicList.mListView.getSelectedPosition();
		if (index == -1)
			Fusion.syncTTS(musicList.getString(R.string.please_select_a_son));
		else {
			// The whole list becomes the queue under id -1, and the index is kept for the result
			// that comes back with request code 8.
			PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, -1L);
			selectedIndex = index;
			MusicPlayMenu.startForResult(mActivity, index, 8);
		}
	}

	@Override
	public void onDataItemClicked(MenuItem item) {
		// The clicked item's index in LocalSongs.songs, the same list shown, becomes the start
		// position.
		int index = LocalSongs.songs.indexOf(item);
		this.musicList.playFromPosition(LocalSongs.songs, index);
		Fusion.syncTTS("[p500]");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 8) {
			if (resultCode == Activity.RESULT_OK) {
				LocalSongItem item = LocalSongs.songs.get(selectedIndex);
				// After the menu returns OK, a song whose file is gone is dropped; an emptied list
				// leaves the fragment, otherwise the fragment is refreshed.
				if (!item.exists()) {
					LocalSongs.songs.remove(item);
					if (LocalSongs.songs.isEmpty())
						mActivity.back();
					else
						this.refreshFragment();
				}
			}
		}
	}
}
