/*
 * Deletes a batch of local songs off the UI thread. Each file is deleted from disk first, and only
 * when that delete returns true is the song's media store row removed and the song recorded in
 * deletedSongs. onSuccess then drops the recorded songs from the shared LocalSongs list. On a
 * partial failure it speaks a warning and refreshes the fragment; otherwise it navigates back.
 */
package com.elvator.music;

import android.provider.MediaStore;

import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.DefaultAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class DeleteSongsTask extends DefaultAsyncTask {
    private List<LocalSongItem> songs;
    private List<LocalSongItem> deletedSongs = new ArrayList<>();
    private BatchDeleteFragment owner;

    DeleteSongsTask(BatchDeleteFragment owner, List<LocalSongItem> songs) {
        this.owner = owner;
        this.songs = songs;
    }

    @Override
    public Integer doInBackground(AsyncTaskDialog dialog) {
        for (LocalSongItem song : songs) {
            try {
                // 删除本地文件
                boolean result = new File(song.data).delete();
                // The media store row is matched by its DATA path and is only removed after the
                // file is actually gone, so a failed file delete leaves both in place.
                if (result) {
                    // 更新媒体数据库
                    owner.songList.musicList.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + "=?", new String[]{song.data});
                    deletedSongs.add(song);
                }
            } catch (Exception e) {}
        }
        // The code is -1 only when no song was deleted at all; 3 requested with 1 deleted still
        // gives 200.
        return deletedSongs.isEmpty() ? -1 : 200;
    }

    @Override
    public boolean onSuccess() {
        LocalSongs.songs.removeAll(deletedSongs);
        // Example: 3 selected and 2 deleted gives a mismatch, so the user hears the warning and
        // stays on the refreshed list instead of going back.
        if (deletedSongs.size() != songs.size()) {
            Fusion.syncTTS(owner.songList.musicList.getString(R.string.somesongs_delete_failed));
            owner.refreshFragment();
            return true;
        }
        owner.getActivity().back();
        return super.onSuccess();
    }
}
