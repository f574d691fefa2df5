/*
 * Lists saved playback history and replays a chosen entry. Rows come from
 * PlayHistoryDbHelper.getRecords into historyFragment. Choosing one rebuilds LocalSongs.songs from
 * the source stored with the record, finds the song's index there, gives the list to
 * PlaybackManager, and opens MusicPlayUI on a click or MusicPlayMenu from the ops menu. A
 * multi-select fragment deletes chosen records, and the activity finishes whenever the history is
 * empty on create or on a later resume.
 */
package com.elvator.music;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.elvator.common.MenuItem;
import com.elvator.music.bean.PlayHistoryItem;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.ui.KMultipleSelectFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayHistoryActivity extends MusicCommonListActivity {

    /**
     * Opened in onCreate and closed in onDestroy; the fragment callbacks use it in between.
     */
    private PlayHistoryDbHelper historyDb;

    /**
     * The first resume follows onCreate, where entering the fragment already filled the list, so
     * only later resumes refresh it.
     */
    private boolean firstResume = true;
    /**
     * Set only on the ops-menu path; it blocks further playItem calls until onResume or the
     * missing-file branch clears it.
     */
    private boolean opening = false;

    private final MusicListFragment historyFragment = new MusicListFragment(this) {
        @Override
        protected void showOpsMenu() {
            List<MenuItem> items = mActivity.mItemList;
            // The ops menu acts only when the list holds history rows, checked by its first entry;
            // an empty list has none.
            if (!items.isEmpty() && items.get(0) instanceof PlayHistoryItem) {
                int pos = mActivity.mListView.getSelectedPosition();
                if (pos != -1 && items.get(pos) instanceof PlayHistoryItem) {
                    PlayHistoryItem item = (PlayHistoryItem) items.get(pos);
                    playItem(item, false);
                } else {
                    Fusion.syncTTS(PlayHistoryActivity.this.getString(R.string.please_select_a_pla));
                }
            }
        }

        @Override
        public void onDataItemClicked(MenuItem item) {
            // fillListView adds only history records, so the cast holds for rows of this list.
            final PlayHistoryItem history = (PlayHistoryItem) item;
            playItem(history, true);
            Fusion.syncTTS("[p500]");
        }

        @Override
        public void fillListView(List<MenuItem> items) {
            items.addAll(historyDb.getRecords());
        }

        @Override
        public String getPromptText() {
            return PlayHistoryActivity.this.getString(R.string.playback_history_in);
        }

        @Override
        public void enterBatchDelete() {
            // Read once, and the multi-select list and the selection scan below use these same
            // objects, so the selection state set on them is what onLongPress sees.
            final List<PlayHistoryItem> items = historyDb.getRecords();
            mActivity.enter(new KMultipleSelectFragment(mActivity) {
                @Override
                public void fillListView(List<MenuItem> list) {
                    list.addAll(items);
                    super.fillListView(list);
                }

                @Override
                public void onLongPress() {
                    List<PlayHistoryItem> selected = new ArrayList<PlayHistoryItem>();
                    for (PlayHistoryItem c : items) {
                        if (c.isSelected()) selected.add(c);
                    }
                    if (selected.isEmpty()) {
                        Fusion.syncTTS(PlayHistoryActivity.this.getString(R.string.playhistorys_not_selected));
                    } else {
                        // Reached only when something is selected, so a trailing comma always
                        // exists: ids 3 and 7 give "id in (3,7," and the last comma is then
                        // replaced to make "id in (3,7)".
                        ConfirmDialog.open(mActivity, PlayHistoryActivity.this.getString(R.string.playhistorys_delete_confirm), confirm -> {
                            if (confirm) {
                                StringBuilder where = new StringBuilder();
                                where.append("id in (");
                                for (PlayHistoryItem c : selected) {
                                    where.append(c.getId()).append(",");
                                }
                                where.replace(where.length() - 1, where.length(), ")");
                                historyDb.deleteWhere(where.toString());
                                Fusion.syncForceTTS(PlayHistoryActivity.this.getString(R.string.deleted_successfull));
                                mActivity.back();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Returns the index of path in LocalSongs.songs, or -1. With add set and no match, the file is
     * queued for scanning and put at the head of the list, and 0 is returned.
     */
    private int indexOfSong(String path, boolean add) {
        int index = -1;
        for (int i = 0; i < LocalSongs.songs.size(); i++) {
            if (path.equals(LocalSongs.songs.get(i).data)) {
                index = i;
                break;
            }
        }
        if (index == -1 && add) {
            File file = new File(path);
            LocalSongs.startScan(this, file);
            LocalSongItem song = new LocalSongItem(-1, file.getName(), path, null);
            LocalSongs.songs.add(0, song);
            index = 0;
        }
        return index;
    }

    /**
     * direct is true for a list click and false for the ops menu. Only records of type 1, a local
     * song, are acted on. The song's source list is reloaded first and the song's index is then
     * looked up by path.
     */
    private void playItem(PlayHistoryItem item, boolean direct) {
        if (opening) return;
        if (!direct) {
            opening = true;
        }
        int type = item.getType();
        String itemJson = item.getItemJson();
        String album = item.getAlbumJson();
        if (type == 1) {
            LocalSongItem song = JSON.parseObject(itemJson, LocalSongItem.class);
            // A record whose file is gone is removed from the database and from the list, and
            // opening is cleared because no screen will open.
            if (!song.exists()) {
                Fusion.syncForceTTS(getString(R.string.file_does_not_exist));
                historyDb.deleteRecord(item.getId());
                mItemList.remove(item);
                historyFragment.refreshModel();
                opening = false;
                return;
            }
            // The album column holds the source id as decimal text; -1 and -2 (all songs or by
            // folder) both reload the whole library as a flat list, since playback indexes into
            // LocalSongs.songs.
            int playlistId = Integer.valueOf(album);
            String path = song.data;
            // load playlist to songs
            if (playlistId == -1 || playlistId == -2) {
                LocalSongs.loadAllSongs(this);
            } else {
                LocalSongs.loadPlaylistSongs(this, playlistId);
            }
            // fetch position of this song
            int index = indexOfSong(path, false);
            if (-1 != index) {
                PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, LocalSongs.currentPlaylistId);
            } else {
                // The song is missing from its recorded source, so the whole library is loaded; if
                // the song is still absent, the file is queued for scanning and placed at index 0,
                // and the playlist id becomes -1.
                LocalSongs.loadAllSongs(this);
                // try to scan this file
                index = indexOfSong(path, true);
                PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, -1);
            }
            // The player receives the index plus the saved playback position under "LastPosition".
            if (direct) {
                Intent intent = new Intent(this, MusicPlayUI.class);
                intent.putExtra("positiontoplay", index);
                intent.putExtra("LastPosition", item.getPosition());
                startActivity(intent);
            } else {
                MusicPlayMenu.startWithHistory(this, index, item);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyDb = new PlayHistoryDbHelper(this);
        // With no history the user is told and the activity closes before any fragment is entered.
        if (historyDb.isEmpty()) {
            Fusion.syncForceTTS(getString(R.string.no_playback_history));
            finish();
        } else {
            enter(historyFragment);
        }
    }

    @Override
    protected void onDestroy() {
        historyDb.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        if (!firstResume) {
            if (historyDb.isEmpty()) {
                // super.onResume must run before finishing, since Android requires every onResume
                // to call it.
                super.onResume();
                finish();
                return;
            } else {
                historyFragment.refreshFragment();
            }
        } else {
            firstResume = false;
        }
        super.onResume();
        // Coming back to this screen ends an open started from the menu, so playItem works again.
        opening = false;
    }
}
