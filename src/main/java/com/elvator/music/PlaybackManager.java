/*
 * Holds playback state shared across screens: the list handed over by callers such as the history
 * screen, its source id and the current index. It also keeps the control and listener objects the
 * player registers. The static serviceConnection stores musicService, the AIDL interface of the
 * bound music service, and mirrors each change to RemoteManager. Callers set the playlist and
 * index before the player reads them, and control calls go through the PlayerControl given to
 * setPlayerControl, which stays null until one is set.
 */
package com.elvator.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvator.common.Constants;
import com.elvator.common.RemoteManager;

import java.util.ArrayList;
import java.util.List;

import shared.lib.service.MusicService;

/**
 * Process-wide holder for the current playlist, song index and player callbacks. The singleton is
 * created lazily without locking, so it should only be used from one thread.
 */
public class PlaybackManager {

    private static PlaybackManager instance = null;

    /**
     * Null until the service connects and again after it disconnects.
     */
    public static MusicService musicService;

    public static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
            // Passes null so RemoteManager drops the service as well.
            RemoteManager.getInstance().setService(musicService, Constants.SERVICE_KEY, serviceConnection);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Stub.asInterface turns the binder into the AIDL interface, returning a proxy when
            // the service runs in another process.
            musicService = MusicService.Stub.asInterface(binder);
            RemoteManager.getInstance().setService(musicService, Constants.SERVICE_KEY, serviceConnection);
        }
    };

    private PlayStateListener playStateListener = null;
    private PlayerControl playerControl = null;
    private PlayFinishCallback finishCallback = null;

    /**
     * playlist and id
     */
    private ArrayList<Object> playlist = new ArrayList<Object>();
    /**
     * Source id in LocalSongs terms; -1 stands for the whole library.
     */
    private long playlistId = -1;

    /**
     * Not checked against the playlist size; callers keep it in range.
     */
    private int songIndex = 0;
    private boolean repeat = false;

    public static PlaybackManager getInstance() {
        if (instance == null) {
            instance = new PlaybackManager();
        }
        return instance;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setSongIndex(int songIndex) {
        this.songIndex = songIndex;
    }

    public void attachActivity(MusicSelectActivity activity) {
    }

    public void setPlayerControl(PlayerControl playerControl) {
        this.playerControl = playerControl;
    }

    public void setPlayStateListener(PlayStateListener listener) {
        this.playStateListener = listener;
    }

    public void setFinishCallback(PlayFinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public void notifySongChanged(String path) {
    }

    /**
     * Elements are typed Object, so lists of any item type fit. Only the element references are
     * copied, so a later clear of the caller's list, as the LocalSongs loaders do, leaves this
     * playlist intact.
     */
    public void setPlaylist(List<?> playlist, long playlistId) {
        this.playlist.clear();
        this.playlist.addAll(playlist);
        this.playlistId = playlistId;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public int getSongIndex() {
        return songIndex;
    }

    /**
     * Returns the live list, not a copy, so changes by callers change the manager's state.
     */
    public ArrayList<Object> getPlaylist() {
        return playlist;
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public PlayStateListener getPlayStateListener() {
        return playStateListener;
    }

    public PlayFinishCallback getFinishCallback() {
        return finishCallback;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public interface PlayFinishCallback {

        void onFinished();
    }

    public interface PlayStateListener {

        void onPlayStarted(String title, int duration, int position, boolean playing);

        void onPlayStopped();
    }

    public interface PlayerControl {

        boolean playPrevious();

        boolean togglePause();

        boolean resumeIfPaused();

        /**
         * reload the song at its position with the chosen speed
         */
        void applySpeed();

        /**
         * restart the sleep timer from its setting
         */
        void restartSleepTimer();

        /**
         * pause, keeping the position, and drop the current song
         */
        void release();

        /**
         * try to play next song
         */
        boolean next();

        /**
         * play the current song again from the start
         */
        void replayCurrent();

        int raiseVolume();

        void seekTo(int position);

        void stopPlaylist(long playlistId);

        int lowerVolume();

        void refreshPlaylist(long playlistId);

        /**
         * pause playing
         */
        boolean pause();

        void setVolume(int volume);

        boolean isPlaying();

        SongItemWrapper getCurrentItem();

        int getDuration();

        int getPosition();
    }
}
