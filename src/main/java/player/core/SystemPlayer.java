/*
 * Plays audio through one Android MediaPlayer that is created on first use and reset for each new
 * source. open and openUri prepare synchronously, start playback, set state 2 and return true; any
 * exception instead reports an error and returns false. On API 23 and later, open remembers a
 * source that exists as a local file and applies the configured play speed, and reloadAndSeek
 * reuses that file to re-prepare it at the current speed and old position. MediaPlayer callbacks
 * map onto the base states: completion to 3, error to 0, prepared to 2.
 */
package player.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;

import com.elvator.common.LogUtil;
import com.elvator.music.MusicApplication;
import com.elvator.music.MusicPlayService;
import com.elvator.music.PlaySpeed;
import com.elvator.music.SongItemWrapper;

import java.io.File;

public class SystemPlayer extends AbstractPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private MediaPlayer mediaPlayer = null;

    @Override
    public int getPosition() {
        // Returns 0 when there is no player or the query throws, so callers always get a number in
        // milliseconds.
        int pos = 0;
        try {
            if (mediaPlayer != null) {
                pos = mediaPlayer.getCurrentPosition();
                LogUtil.d("DMRC", "this MyMediaPlayer getCurrentPosition is:" + pos);
            }
        } catch (Exception e) {
        }
        return pos;
    }

    @Override
    public void setVolume(float l, float r) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(l, r);
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    /**
     * Opens on a new thread because prepare blocks; position is a start offset in milliseconds,
     * and 0 or less plays from the start.
     */
    public void playInThread(final SongItemWrapper item, final int position) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A source that cannot be opened keeps the error that open() reported.
                if (!open(item.getSourceName(), "")) {
                    return;
                }
                // open has already set 2, so this repeats the value and does not notify the state
                // listener again.
                setState(2);
                if (position > 0) {
                    mediaPlayer.seekTo(position);
                }
            }
        });
        t.start();
    }

    public boolean openUri(Context c, Uri u) {
        // A URI source is never recorded, so reloadAndSeek does nothing after openUri.
        dataSource = null;
        try {
            // Listeners are attached only when the instance is created; later calls reuse it after
            // reset.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } else {
                mediaPlayer.reset();
            }
            try {
                // Volume is held as 0 to 100 and scaled here, so 50 becomes 0.5 on both channels;
                // a failure is ignored and opening goes on.
                float volumn = MusicPlayService.volume / 100f;
                setVolume(volumn, volumn);
            } catch (Exception e) {}
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(c, u);
            mediaPlayer.prepare();
            mediaPlayer.start();
            setState(2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when one of the steps above threw.
        setError("media can't start ...");
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean open(String url, String ua) {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
            } else {
                mediaPlayer.reset();
            }
            try {
                float volumn = MusicPlayService.volume / 100f;
                setVolume(volumn, volumn);
            } catch (Exception e) {}
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            File f = new File(url);
            // PlaybackParams needs API 23; sources that are not existing local files play without
            // a speed setting and are not recorded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && f.exists()) {
                dataSource = url;//记录下来播放的数据源
                int speedIndex = MusicApplication.getInstance().getPlaySpeed();//当前播放速率的序号
                // The stored index selects a PlaySpeed constant; an index outside the values
                // throws and ends as a failed open.
                PlaySpeed playSpeed = PlaySpeed.values()[speedIndex];
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(playSpeed.getSpeed());//设置播放速率
                mediaPlayer.setPlaybackParams(playbackParams);//设置参数
            }
            mediaPlayer.start();
            setState(2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        setError("media can't start ...");
        return false;
    }

    @Override
    public int getDuration() {
        int dur = 0;
        try {
            if (mediaPlayer != null) {
                dur = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
        }
        return dur;
    }

    @Override
    public void pause() {
        // The state becomes 1 even when nothing is playing, and listeners hear of it before the
        // player pauses.
        setState(1);
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void stop() {
        // reset returns the player to idle for reuse; if reset throws, the instance is released
        // and dropped so the next open creates a new one.
        setState(0);
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
            } catch (Exception err) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    @Override
    public void resume() {
        // Without a player nothing happens and the state stays as it was.
        if (mediaPlayer != null) {
            setState(2);
            mediaPlayer.start();
        }
    }

    private String dataSource;//记录数据源
    @SuppressLint("NewApi")
    public void reloadAndSeek() {
        // Only a player on API 23 or later with a recorded local source is reloaded; otherwise the
        // call does nothing.
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dataSource == null) {
                return;
            }
            int speedIndex = MusicApplication.getInstance().getPlaySpeed();
            PlaySpeed playSpeed = PlaySpeed.values()[speedIndex];
            // The position is read before reset, which discards it; for example 42000 ms is sought
            // again after prepare.
            int position_tmp = mediaPlayer.getCurrentPosition();
            mediaPlayer.reset();
            try {
                float volumn = MusicPlayService.volume / 100f;
                setVolume(volumn, volumn);
            } catch (Exception e) {}
            try {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(dataSource);
                mediaPlayer.prepare();
                // Playback parameters and the seek are applied after prepare() and before start().
                // A failure leaves the player idle, so it is reported as an error and a stop.
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                playbackParams.setSpeed(playSpeed.getSpeed());//设置播放速率
                mediaPlayer.setPlaybackParams(playbackParams);//设置参数
                mediaPlayer.seekTo(position_tmp);//重新设置进度
                mediaPlayer.start();
            } catch (Exception e) {
                setError("media can't start ...");
                // The player is left idle, so the state goes to 0 after the error is reported.
                setState(0);
            }
        }
    }

    public void releaseMediaPlayer() {
        // Setting 3 here also fires the completion listener, as the end of a track does.
        setState(3);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Clearing the source keeps reloadAndSeek from reloading a finished track.
        dataSource = null;
        LogUtil.d("Util_", "Enter into onCompletion.......");
        setState(3);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The error listener moves on from the failed track, so true is returned and no
        // onCompletion follows to move on a second time; the state stays 0.
        setError(what + "-->" + extra);
        dataSource = null;
        setState(0);
        // return true表示对错误异常值进行处理
        // return false，如果不对错误进行处理，那么调用它监听器的onComplete()
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Marks playback active whenever the player reports it is prepared.
        setState(2);
    }
}
