/*
 * Plays the shared playlist held by PlaybackManager as a foreground Android service, registering
 * itself there as the PlayerControl that other components call. Start intents (voice search, next
 * or previous, 15-second skips, toggle, or a list index) choose what to play. playTrack and
 * playFromList then pick an entry, wrap it in currentItem and open it on the single SystemPlayer.
 * Player error and completion callbacks advance the list by messaging duckHandler, while a
 * one-second progressTask reports progress and saves history. Receivers pause playback for calls
 * and handle media keys and remote commands, a shake skips tracks, audio-focus changes duck or
 * restore volume, and an alarm drives the auto-sleep timer.
 */
package com.elvator.music;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import player.core.AbstractPlayer;
import player.core.SystemPlayer;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommonUtil;
import com.elvator.common.Speaker;
import com.elvator.common.SystemUtil;
import com.elvator.music.kc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Implements PlaybackManager.PlayerControl, so callers reach playback through
 * PlaybackManager.getInstance().getPlayerControl(). It also receives the player's state, error and
 * completion events, which are wired up in onCreate.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class MusicPlayService extends Service implements AudioManager.OnAudioFocusChangeListener,
        PlaybackManager.PlayerControl, AbstractPlayer.StateListener, AbstractPlayer.ErrorListener,
        AbstractPlayer.CompletionListener {
    /**
     * Parallel to AUTO_SLEEP_MINUTES: the same index gives the label and the delay. For example,
     * index 5 pairs auto_sleep_30min with 30 minutes.
     */
    public static final int[] AUTO_SLEEP_LABELS = {
            R.string.no_auto_sleep, R.string.auto_sleep_5min, R.string.auto_sleep_10min,
            R.string.auto_sleep_15min, R.string.auto_sleep_20min, R.string.auto_sleep_30min,
            R.string.auto_sleep_45min, R.string.auto_sleep_60min, R.string.auto_sleep_90min,
            R.string.auto_sleep_120min
    };
    /**
     * Indexed by MusicApplication.getAutoSleep() in restartSleepTimer. The 0 at index 0 is never
     * read, because type 0 skips setting the alarm.
     */
    private static final int[] AUTO_SLEEP_MINUTES = {
            0, 5, 10, 15, 20, 30, 45, 60, 90, 120
    };
    /**
     * Volume as a percentage, loaded in onCreate and changed in steps of 10. applyVolume divides
     * it by 100 to get the player gain, so 70 becomes 0.7f on both channels.
     */
    public static int volume = 100;
    /**
     * Registered as the media-button receiver only below Lollipop; newer releases use mediaSession
     * instead.
     */
    private static final ComponentName MEDIA_BUTTON_COMPONENT = new ComponentName("com.elvator.music", HeadSetHookReceiver.class.getName());
    /**
     * The only player this service creates. currentPlayer stays null until switchPlayer first
     * points it here.
     */
    private SystemPlayer player;
    private AbstractPlayer currentPlayer;
    /**
     * Refreshed only by the playspeed intent, just before it clamps the skip target.
     */
    private int trackDuration;
    /**
     * Index into PlaybackManager's playlist. removeCurrent can leave it at -1, so that a following
     * forward step lands on index 0.
     */
    private int songIndex;
    /**
     * Null before the first track is chosen and again after release(); several methods check for
     * this before touching it.
     */
    private SongItemWrapper currentItem;

    private PlayPosDb playPositionStore = null;
    private AudioManager audioManager = null;
    private PlayHistoryDbHelper dbHelper;
    /**
     * Set by the voice intents; once true, every non-URI track change in playTrack broadcasts the
     * track name.
     */
    private boolean fromSearch = false;

    /**
     * Resume offset in milliseconds. It comes from the LastPosition extra for DownloadItem
     * entries, and playLocalFile overwrites it with the stored position.
     */
    private int startPosition = 0;

    private Random random = new Random();

    /**
     * Requests audio focus and retries every 3 seconds until the request is granted, then restores
     * full volume. It is posted as a Runnable, so duckHandler runs it directly and its
     * handleMessage auto-advance is not triggered.
     */
    private Runnable focusRetryTask = new Runnable() {
        @Override
        public void run() {
            if (audioManager.requestAudioFocus(MusicPlayService.this,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                duckHandler.postDelayed(this, 3000);
                return;
            }
            applyVolume();
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler progressHandler = new Handler();
    /**
     * Once posted, it runs each second for the life of the service. While the track plays it
     * reports name, duration and position to the listener, unless a seek is pending, and writes
     * play history.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps a single loop alive, since playFromList posts
            // this task again on every track.
            progressHandler.removeCallbacks(progressTask);
            if (currentPlayer != null && currentPlayer.isPlaying()) {
                if (PlaybackManager.getInstance().getPlayStateListener() != null && !seeking) {
                    PlaybackManager.getInstance().getPlayStateListener().onPlayStarted(currentItem.getName(),
                            currentPlayer.getDuration(), currentPlayer.getPosition(), currentPlayer.isPlaying());
                }
                savePlayState();

                // Items that are not downloaded also record the playlist id, path and position in
                // the application, so playback can be restored later, and then fire the finish
                // callback.
                if (currentItem != null && !currentItem.isDownloaded()) {
                MusicApplication.getInstance().setPlaylistId(String.valueOf(PlaybackManager.getInstance().getPlaylistId()));
                MusicApplication.getInstance().setLastSongPath(currentItem.getLabel());
                MusicApplication.getInstance().setLastPosition(getPosition());
                    if (PlaybackManager.getInstance().getFinishCallback() != null) {
                        PlaybackManager.getInstance().getFinishCallback().onFinished();
                    }
                }
                
            }
            // Reposts whatever the player state is, so the check above simply skips while paused
            // or stopped; onDestroy ends the loop.
            progressHandler.postDelayed(progressTask, 1000);
        }
    };

    /**
     * Tracks three independent call signals, pauses on any of them, and resumes only when all have
     * cleared and this receiver was the one that paused.
     */
    private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        // Set only when a call interrupts actual playback, so the end of a call does not start
        // music the user had paused.
        private boolean pausedForCall = false;
        // Comes from the custom call-state broadcast's incall extra.
        private boolean inCall = false;
        // Set by an outgoing call or ringing; cleared only when the phone state returns to idle.
        private boolean callActive = false;

        private void pauseForCall() {
            if (currentPlayer != null && currentPlayer.isPlaying()) {
                pausedForCall = true;
                pause();
            }
        }

        private void resumeAfterCall() {
            if (pausedForCall && !inCall && !callActive) {
                // Restarts a paused player and asks for focus again.
                MusicPlayService.this.resumeIfPaused();
                pausedForCall = false;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // 检测拨出电话
            if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // An outgoing call counts as active until a later idle phone state clears it.
                callActive = true;
                pauseForCall();
            }
            // 检测来电
            else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // A phone-state broadcast without a state extra is ignored, leaving all flags
                // unchanged.
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (state == null) {
                    return;
                }
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    callActive = true;
                    pauseForCall();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // Idle clears only callActive; playback still waits if the custom broadcast
                    // reports the user is in a call.
                    callActive = false;
                    resumeAfterCall();
                }
            } else if (action.equals("com.elvator.mmqq.callstatechanged")) {
                // A missing extra reads as false, which is treated as the end of the call.
                inCall = intent.getBooleanExtra("incall", false);
                if (inCall) {
                    pauseForCall();
                } else {
                    resumeAfterCall();
                }
            } else if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
                // SD卡拔出
                if (PlaybackManager.getInstance().getPlayStateListener() != null) {
                    // Tells the listener playback stopped, but does not itself stop the player.
                    PlaybackManager.getInstance().getPlayStateListener().onPlayStopped();
                }
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Screen on and off are delivered only on the device models whose filter adds them
                // in onCreate.
                unregisterShakeListener();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                registerShakeListener();
            }
        }
    };
    /**
     * Both fields are set in onCreate before the first registerShakeListener call.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Axis readings from the previous accepted sample, used to compute the change per millisecond.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * Starts at 0, so the first sample divides by the whole epoch time and yields a change of
     * nearly zero.
     */
    private long lastSensorTime;
    /**
     * Used to throttle input: samples closer than 70 ms to the previous accepted one are dropped.
     */
    private long lastShakeTime = 0;
    /**
     * Counts consecutive fast samples and resets to 0 on any slow one.
     */
    private int shakeCount = 0;

    /**
     * Latches after a shake fires so one long shake skips only once; a slow sample clears it.
     */
    private boolean shakeTriggered = false;
    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!MusicApplication.getInstance().isShakeOpen()) {
                return;
            }
            // Samples arriving within 70 ms of the last accepted one are dropped before the state
            // is updated.
            long currentTime = System.currentTimeMillis();
            long gapTime = currentTime - lastShakeTime;
            if (gapTime < 70) {
                return;
            }
            lastShakeTime = currentTime;

            // 传感器信息改变时执行该方法
            float[] values = event.values;
            float x = values[0]; // x轴方向的重力加速度，向右为正
            float y = values[1]; // y轴方向的重力加速度，向前为正
            float z = values[2]; // z轴方向的重力加速度，向上为正
            // Change per millisecond since the last accepted sample, measured from lastSensorTime
            // rather than the throttle clock.
            float deltaX = (x - lastX) / (System.currentTimeMillis() - lastSensorTime);
            float deltaY = (y - lastY) / (System.currentTimeMillis() - lastSensorTime);
            float deltaZ = (z - lastZ) / (System.currentTimeMillis() - lastSensorTime);
            lastX = x;
            lastY = y;
            lastZ = z;

            lastSensorTime = System.currentTimeMillis();
            // Example: a change of 0.01 per ms on x only, with gapTime 100, gives 0.01 / 100 *
            // 10000 = 1, which is below the threshold of 10.
            double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / gapTime * 10000;
            if (speed < 10) { // 没有大幅度摇晃
                shakeTriggered = false;
                shakeCount = 0;
            } else if (++shakeCount >= 7 && !shakeTriggered) { // 剧烈晃动
                shakeTriggered = true;

                // The latch is already set, so a shake while nothing plays is used up and does not
                // fire later.
                if (currentPlayer == null || !currentPlayer.isPlaying()) {
                    return;
                }

                if (MusicApplication.getInstance().isVibrateOpen()) {
                    vibrate();
                }
                // Treated as a manual next: it restarts the sleep timer and steps forward even in
                // the mode that repeats one track.
                playAdjacent(true, false);
            }
        }
    };

    /**
     * Handles the REMOTE_KEY broadcast; its CMD_PARMA extra selects the action, and unknown or
     * missing values are ignored.
     */
    private BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cmd = intent.getStringExtra("CMD_PARMA");
            if ("CMD_PLAY_PAUSE".equals(cmd)) {
                togglePause();
            } else if ("CMD_PREV".equals(cmd)) {
                playPrevious();
            } else if ("CMD_NEXT".equals(cmd)) {
                next();
            } else if ("CMD_PLAY".equals(cmd)) {
                resumeIfPaused();
            } else if ("CMD_PAUSE".equals(cmd)) {
                pause();
            }
        }
    };

    /**
     * Also receives MediaSession button events, which registerCommandReceiver forwards to it.
     */
    private HeadSetHookReceiver headSetHookReceiver = new HeadSetHookReceiver();
    private MediaSession mediaSession = null;
    /**
     * Makes registerCommandReceiver and unregisterCommandReceiver safe to call twice.
     */
    private boolean commandReceiverRegistered = false;

    /**
     * Set after a first can-duck focus loss, so a second one in a row schedules a focus retry;
     * applyVolume clears it.
     */
    private boolean ducked = false;

    @SuppressLint("HandlerLeak")
    private Handler duckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 自动下一首
            playAdjacent(true, true);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler seekHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }

            int seekTo = msg.arg1;
            if (currentPlayer == null) {
                return;
            }

            if (currentPlayer.getPosition() != seekTo) {
                currentPlayer.seekTo(seekTo);
                Speaker.getInstance().speak("[n2]" + CommonUtil.formatDuration(MusicPlayService.this, seekTo));
            }

            // Ends the pending-seek window, so getPosition returns the player's own position
            // again.
            seeking = false;
        }
    };

    /**
     * Shared between scheduleSeek, the seek handler, getPosition and progressTask.
     */
    boolean seeking = false;
    int seekTarget = 0;

    /**
     * Called by playTrack for non-URI entries. Downloaded items stream from 0 on the player
     * thread, while other items open the local path. A missing file is dropped from the list and
     * playback auto-advances. For example, with [A,B,C] at index 1 and B missing in mode 1, the
     * list becomes [A,C], the index becomes 0, and the next step gives (0+1)%2 = 1, which is C.
     */
    private void playCurrent() {
        if (currentItem.isDownloaded()) {
            switchPlayer();
            player.playInThread(currentItem, 0);
        } else {
            File file = new File(currentItem.getLabel());
            if (file.exists()) {
                switchPlayer();
                currentPlayer.open(file.getAbsolutePath(), "");
            } else {
                ArrayList<Object> songList = PlaybackManager.getInstance().getPlaylist();
                if (songList != null && songIndex >= 0 && songList.size() > songIndex) {
                    removeCurrent(songList);
                }

                playAdjacent(true, true);
            }
        }
    }

    /**
     * Removing the entry at songIndex shifts later tracks down one place. The index steps back one
     * so the next step lands on the track that took its place; repeat-one, which does not step,
     * keeps the index, wrapping past the end.
     */
    private void removeCurrent(ArrayList<Object> songList) {
        songList.remove(songIndex);
        // Mode 3 is the one where computeNextIndex keeps the index on auto-advance. For example,
        // removing index 2 from [A,B,C] leaves [A,B], and 2 % 2 = 0 replays A.
        if (MusicApplication.getInstance().getPrefInt("music_play_mode", 1) != 3) {
            // Example: removing index 0 gives -1, and the next forward step computes (-1+1) % n =
            // 0.
            songIndex--;
        } else if (!songList.isEmpty()) {
            songIndex %= songList.size();
        }
    }

    /**
     * 停止当前播放的音乐
     */
    private void stopPlayer() {
        // Stops, then calls restart() on the player. Exceptions are swallowed so that a failing
        // player does not abort the track change that follows.
        try {
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.restart();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reverses registerCommandReceiver along the same API-level split. The session or component is
     * released only if registration happened.
     */
    private void unregisterCommandReceiver() {
        if (!commandReceiverRegistered) {
            return;
        }

        unregisterReceiver(commandReceiver);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession.release();
        } else {
            audioManager.unregisterMediaButtonEventReceiver(MEDIA_BUTTON_COMPONENT);
        }
        commandReceiverRegistered = false;
    }

    /**
     * 切换到default player
     */
    private void switchPlayer() {
        // Makes currentPlayer the system player, stopping a different player first. The first call
        // just assigns it, and later calls return at once.
        if (currentPlayer != null) {
            if (currentPlayer == player) {
                return;
            } else {
                currentPlayer.stop();
            }
        }
        currentPlayer = player;
    }

    /**
     * Drops gain to 10% only while playing and only when the set volume is above 10%. The volume
     * setting itself is not changed, so applyVolume can restore it.
     */
    private void duckVolume() {
        if (volume > 10 && currentPlayer != null && currentPlayer.isPlaying()) {
            try {
                currentPlayer.setVolume(0.1f, 0.1f);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes count, which playTrack has checked to be non-zero. Mode 1 steps with wraparound: with
     * count 5, forward from 4 gives 0 and backward from 0 gives (0+5-1)%5 = 4. Mode 3 repeats on
     * auto-advance and otherwise steps. Mode 2 draws any index, including the current one, and
     * gives 0 for a single item. Mode 4 returns -1 on auto-advance. Any other mode returns 0.
     */
    private int computeNextIndex(int count, int currentIndex, boolean forward, boolean autoNext) {
        int playMode = MusicApplication.getInstance().getPrefInt("music_play_mode", 1);
        switch (playMode) {
            case 1:
                return forward ? ((currentIndex + 1) % count) : ((currentIndex + count - 1) % count);
            case 3:
                if (autoNext) {
                    return currentIndex;
                }
                return forward ? ((currentIndex + 1) % count) : ((currentIndex + count - 1) % count);
            case 2:
                Random random = new Random();
                int newIndex = 0;
                if (count > 1) {
                    newIndex = random.nextInt(count);
                }
                return newIndex;
            case 4:
                return autoNext ? -1 : (forward ? ((currentIndex + 1) % count) : ((currentIndex + count - 1) % count));
            default:
                break;
        }

        return 0;
    }

    /**
     * Loads the library if it is empty, then scans it on a worker thread. With both name and
     * artist given, both must match exactly. Otherwise the first item whose name contains
     * songName, or whose artist equals artist, is chosen. A match is played on the main thread as
     * a one-item playlist with id -1; no match does nothing.
     */
    private void playSearchedSong(String songName, String artist) {
        ArrayList<LocalSongItem> songs = LocalSongs.songs;
        if (songs.size() == 0) {
            LocalSongs.loadAllSongs(this);
        }

        if (!SystemUtil.checkStorage(this)) {
            return;
        }

        new Thread(() -> {
            boolean fullQuery = !TextUtils.isEmpty(songName) && !TextUtils.isEmpty(artist);
            LocalSongItem selectedItem = null;
            for (LocalSongItem item : songs) {
                if (fullQuery) {
                    if (songName.equals(item.getDisplayName()) && artist.equals(item.getActist())) {
                        selectedItem = item;
                        break;
                    }
                } else if ((!TextUtils.isEmpty(songName) && item.getDisplayName().contains(songName)) || (!TextUtils.isEmpty(artist) && artist.equals(item.getActist()))) {
                    selectedItem = item;
                    break;
                }
            }

            if (selectedItem != null) {
                final LocalSongItem itemToPlay = selectedItem;
                duckHandler.post(() -> {
                    List<Object> playlist = new ArrayList<Object>();
                    playlist.add(itemToPlay);

                    sendMusicBroadcast(itemToPlay.getDisplayName(), itemToPlay.getActist());

                    songIndex = 0;
                    PlaybackManager.getInstance().setPlaylist(playlist, -1);
                    playFromList();
                });
            }
        }).start();
    }

    /**
     * Passing -1 as playIndex makes playTrack compute the index from the play mode.
     */
    private boolean playAdjacent(boolean forward, boolean autoNext) {
        return playTrack(forward, autoNext, -1);
    }

    /**
     * Stops the current track first, so a false return (empty list, or mode 4 at the end of the
     * list) leaves nothing playing. Only manual changes restart the sleep timer.
     */
    private boolean playTrack(boolean forward, boolean autoNext, int playIndex) {
        stopPlayer();
        if (!autoNext) {
            restartSleepTimer();
        }

        ArrayList<Object> songList = PlaybackManager.getInstance().getPlaylist();
        if (songList == null || songList.size() == 0) {
            return false;
        }
        if (playIndex == -1) {
            int newIndex = computeNextIndex(songList.size(), songIndex, forward, autoNext);
            if (newIndex == -1) {
                return false;
            }
            songIndex = newIndex;
        } else {
            songIndex = playIndex;
        }

        // currentItem and PlaybackManager's index are updated before opening, so callbacks during
        // the open already see the new track.
        currentItem = new SongItemWrapper(this, songList.get(songIndex));
        PlaybackManager.getInstance().setSongIndex(songIndex);

        Object object = songList.get(songIndex);
        // URI entries open directly, without the spoken announcement or the search broadcast.
        if (object instanceof UriItem) {
            switchPlayer();
            player.openUri(this, ((UriItem) object).getUri());
        } else {
            if (MusicApplication.getInstance().isReportMusicNameInSwitch()) {
                Speaker.getInstance().speak(getString(forward ? R.string.next_song : R.string.last_song) + currentItem.getName());
            }
            if (fromSearch) {
                sendMusicBroadcast(currentItem.getName(), currentItem.getArtist());
            }
            playCurrent();
        }

        onTrackChanged();
        return true;
    }

    /**
     * Announces the chosen track to receivers of the musicMessage action. It is used after voice
     * search, random play and each track change once fromSearch is set.
     */
    private void sendMusicBroadcast(String songName, String artist) {
        Intent intent = new Intent("com.elvator.dmvoice.musicMessage");
        intent.putExtra("musicName", songName);
        intent.putExtra("songName", artist);
        sendBroadcast(intent);
    }

    /**
     * seek播放位置
     */
    private void scheduleSeek(int time) {
        // 取消上次消息
        if (seekHandler.hasMessages(1)) {
            seekHandler.removeMessages(1);
        }

        Message message = seekHandler.obtainMessage(1, time, 0);
        seekHandler.sendMessageDelayed(message, 150);
        // While a seek is pending, getPosition reports the target and progress callbacks are held
        // back, so the listener does not jump back to the old time.
        seeking = true;
        seekTarget = time;
    }

    private void onTrackChanged() {
    }

    /**
     * Scales the player's duration by full length over current file size. For example, 60000 ms
     * with a length of 10 MB against a 5 MB file gives 120000. It returns 0 when the file size is
     * not positive. Requires currentItem to be non-null.
     */
    private int getFullDuration() {
        int duration = currentPlayer != null ? currentPlayer.getDuration() : 0;
        long originSize = currentItem.getLength();
        long currentSize = currentItem.getFileLength();
        return currentSize > 0 ? (int) (duration * (originSize / (double) currentSize)) : 0;
    }

    /**
     * Plays the entry at songIndex and does nothing if the index is out of range. Each entry type
     * has its own open path. Volume is applied at once, and a focus request follows a second
     * later.
     */
    private void playFromList() {
        ArrayList<Object> songList = PlaybackManager.getInstance().getPlaylist();
        if (songIndex < 0 || songList.size() <= songIndex) {
            return;
        }

        stopPlayer();

        restartSleepTimer();

        Object object = songList.get(songIndex);
        if (object instanceof LocalSongItem) {
            currentItem = new SongItemWrapper(this, object);
            playLocalFile();
        } else if (object instanceof UriItem) {
            UriItem uriItem = (UriItem) object;
            currentItem = new SongItemWrapper(this, uriItem);
            switchPlayer();
            this.player.openUri(this, uriItem.getUri());
            progressHandler.post(progressTask);
        } else if (object instanceof DownloadItem) {
            currentItem = new SongItemWrapper(this, object);
            switchPlayer();
            this.player.playInThread(currentItem, startPosition);
            progressHandler.post(progressTask);
            onTrackChanged();
        }
        applyVolume();
        duckHandler.postDelayed(focusRetryTask, 1000);
    }

    /**
     * Resumes from the position togglePause stored, backed off by 2 seconds, and consumes that
     * stored position. For example, 65000 seeks to 63000 and 1500 seeks to 0. No seek happens if
     * the duration does not exceed the start. A missing file is only announced, with no
     * auto-advance.
     */
    private void playLocalFile() {
        File file = new File(currentItem.getLabel());
        if (file.exists()) {
            switchPlayer();
            startPosition = playPositionStore.getPosition(currentItem.getLabel());
            if (startPosition > 0) {
                playPositionStore.removePosition(currentItem.getLabel());
            }
            this.currentPlayer.open(currentItem.getLabel(), "");

            if (this.currentPlayer.getDuration() > startPosition) {
                if (startPosition > 2000) {
                    this.currentPlayer.seekTo(startPosition - 2000);
                } else {
                    this.currentPlayer.seekTo(0);
                }
            }
            progressHandler.post(progressTask);
        } else {
            Speaker.getInstance().speakForce(getString(R.string.file_does_not_exist_2));
        }
    }

    /**
     * Loads the library if needed, makes the whole library the playlist with id -1, and starts a
     * random entry. Before playing, it broadcasts the name and artist, using the unknown label
     * when the artist is missing.
     */
    private void playRandomSong() {
        ArrayList<LocalSongItem> songs = LocalSongs.songs;
        if (songs.size() == 0) {
            LocalSongs.loadAllSongs(this);
            songs = LocalSongs.songs;
        }

        if (!SystemUtil.checkStorage(this) || songs.size() <= 0) {
            return;
        }

        songIndex = random.nextInt(songs.size());
        PlaybackManager.getInstance().setPlaylist(songs, -1);
        LocalSongItem item = songs.get(songIndex);
        String singer = item.getActist();
        if (singer == null || singer.contains("unknown")) {
            singer = getString(R.string.unknown);
        }
        sendMusicBroadcast(item.getDisplayName(), singer);
        playFromList();
    }

    /**
     * Idempotent through commandReceiverRegistered. On Lollipop and later, a MediaSession takes
     * media buttons and hands each event to headSetHookReceiver. Earlier releases register the
     * static component with audioManager, so audioManager must already be set.
     */
    @SuppressLint("NewApi")
    private void registerCommandReceiver() {
        if (commandReceiverRegistered) {
            return;
        }

        IntentFilter cmdFilter = new IntentFilter();
        cmdFilter.addAction("com.elvator.music.REMOTE_KEY");
        registerReceiver(commandReceiver, cmdFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaSession = new MediaSession(this, "MusicPlayService");
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSession.FLAG_HANDLES_MEDIA_BUTTONS);
            mediaSession.setActive(true);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent intent) {
                    headSetHookReceiver.onReceive(MusicPlayService.this, intent);
                    return super.onMediaButtonEvent(intent);
                }
            });
        } else {
            audioManager.registerMediaButtonEventReceiver(MEDIA_BUTTON_COMPONENT);
        }

        commandReceiverRegistered = true;
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(this);
    }

    /**
     * History mode 3 turns recording off. Only type 1 items are written, and mode 1 skips those as
     * well; other types leave path null and return. Requires currentPlayer when a path is found.
     * The value returned by saveRecord is stored on the item via setSize.
     */
    private void savePlayState() {
        if (currentItem == null) {
            return;
        }

        int recordId = -1;
        int type = currentItem.getType();
        int mode = MusicApplication.getInstance().getSaveHistoryMode();
        if (mode == 3) {
            return;
        }

        String path = null;
        String detail = null;
        String playlist = null;

        switch (type) {
            case 1:
                if (mode == 1) {
                    return;
                }
                LocalSongItem item = currentItem.getLocalSong();
                path = item.getData();
                detail = JSON.toJSONString(item, LocalSongItem.filter);
                playlist = String.valueOf(PlaybackManager.getInstance().getPlaylistId());
                break;
            default:
                break;
        }

        if (TextUtils.isEmpty(path)) {
            return;
        }
        currentItem.setSize(dbHelper.saveRecord(recordId, path, detail, type, currentPlayer.getDuration(), currentPlayer.getPosition(), playlist));
    }

    /**
     * Clears the duck flag and restores gain from volume. Player exceptions are ignored.
     */
    private void applyVolume() {
        ducked = false;
        if (currentPlayer != null) {
            try {
                currentPlayer.setVolume(volume / 100.f, volume / 100.f);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Steps down by 10 with a floor of 10, so 30 becomes 20 and 10 stays 10. The new value is
     * persisted and applied.
     */
    @Override
    public int lowerVolume() {
        if (volume > 10 && volume <= 100) {
            volume -= 10;
            MusicApplication.getInstance().setMusicVolume(volume);
            applyVolume();
        }

        return volume;
    }

    @Override
    public void seekTo(int position) {
        // Seeking with no current track is ignored.
        if (currentItem == null) {
            return;
        }

        restartSleepTimer();

        // With the system player active, it seeks at once, without the debounce or the end-of-file
        // check below.
        if (currentPlayer == player && player != null) {
            player.seekTo(position);
            return;
        }

        if (currentItem.isCached() && player != null) {

        } else if (currentItem.isDownloaded() && position > getPosition() && getFullDuration() - position < 5000) {
            Speaker.getInstance().speak(getString(R.string.unable_to_move_play));
            return;
        }

        scheduleSeek(position);
    }

    /**
     * Ignored unless the given id is the playlist now loaded; the list and index are kept.
     */
    @Override
    public void stopPlaylist(long playlistId) {
        if (PlaybackManager.getInstance().getPlaylistId() != playlistId) {
            return;
        }

        if (currentPlayer != null) {
            currentPlayer.stop();
        }
    }

    @Override
    public void onStateChanged(AbstractPlayer audioPlayer) {
        // Mirrors the playing state into LocalSongs and notifies the finish callback on every
        // state change.
        LocalSongs.setPlayingFlag(this, isPlaying());
        if (PlaybackManager.getInstance().getFinishCallback() != null) {
            PlaybackManager.getInstance().getFinishCallback().onFinished();
        }
    }

    /**
     * Drops the failing entry unless it is cached, then auto-advances unless the item is locked.
     * Returning false leaves the error unhandled for the player.
     */
    @Override
    public boolean onError(AbstractPlayer audioPlayer, int what, String message) {
        if (currentItem == null) {
            return false;
        }

        ArrayList<Object> songList = PlaybackManager.getInstance().getPlaylist();
        if (!currentItem.isCached() && songList != null && songIndex >= 0 && songList.size() > songIndex) {
            removeCurrent(songList);
        }

        if (!currentItem.isLocked()) {
            duckHandler.sendEmptyMessage(0);
        }
        return false;
    }

    /**
     * Stores the value as given, without the 10-step range the raise and lower methods keep, then
     * persists and applies it.
     */
    @Override
    public void setVolume(int newVolume) {
        volume = newVolume;
        MusicApplication.getInstance().setMusicVolume(volume);
        applyVolume();
    }

    /**
     * Reloads the playlist if it is the one playing. An empty reload with a player just stops
     * playback.
     */
    @Override
    public void refreshPlaylist(long playlistId) {
        if (PlaybackManager.getInstance().getPlaylistId() != playlistId) {
            return;
        }

        if (LocalSongs.loadPlaylistSongs(this, playlistId) == 0) {
            if (currentPlayer != null) {
                currentPlayer.stop();
                return;
            }
        }

        PlaybackManager.getInstance().setPlaylist(LocalSongs.songs, playlistId);

        // Nothing is queued before the first song or after release(), so there is no place to keep.
        if (currentItem == null) {
            return;
        }

        boolean notFound = true;
        for (int i = 0; i < LocalSongs.songs.size(); i++) {
            // Finds the playing track in the reloaded list by path, so the position in the list
            // follows it.
            if (LocalSongs.songs.get(i).data.equals(currentItem.getLabel())) {
                notFound = false;
                songIndex = i;
                break;
            }
        }

        // If the track is gone, it moves on from index 0. In mode 1 with 3 songs, that gives
        // (0+1)%3 = 1, the second song.
        if (notFound) {
            songIndex = 0;
            playAdjacent(true, false);
        }
    }

    /**
     * Saves history first, then auto-advances for cached, non-downloaded or finished items. A
     * downloaded but unfinished item instead gets the position through setType and does not
     * advance.
     */
    @Override
    public void onCompletion(AbstractPlayer audioPlayer) {
        savePlayState();
        if (currentItem.isCached()) {
            duckHandler.sendEmptyMessage(0);
        } else {
            if (!currentItem.isDownloaded() || currentItem.isFinished()) {
                duckHandler.sendEmptyMessage(0);
            } else {
                currentItem.setType(getPosition());
            }
        }
    }

    @Override
    public boolean playPrevious() {
        return playAdjacent(false, false);
    }

    @Override
    public void applySpeed() {
        // Lets the player reload the track and seek back after a speed change.
        if (player != null)
            player.reloadAndSeek();
    }

    /**
     * Pausing stores the position so playLocalFile can resume there, and resuming deletes it. It
     * restarts the sleep timer and returns the playing state afterwards.
     */
    @Override
    public boolean togglePause() {
        restartSleepTimer();

        if (currentPlayer != null && currentPlayer.isPlaying()) {
            currentPlayer.pause();
            if (currentItem != null)
                playPositionStore.savePosition(currentItem.getLabel(), getPosition());
        } else if (currentPlayer != null && currentPlayer.isPaused()) {
            currentPlayer.resume();
            if (currentItem != null)
                playPositionStore.removePosition(currentItem.getLabel());
        }
        return isPlaying();
    }

    /**
     * Steps up by 10 and stops at 100, so 90 becomes 100 and 100 stays.
     */
    @Override
    public int raiseVolume() {
        if (volume >= 0 && volume < 100) {
            volume += 10;
            MusicApplication.getInstance().setMusicVolume(volume);
            applyVolume();
        }

        return volume;
    }

    /**
     * Reopens the entry at the current index as a manual change, so the sleep timer restarts.
     */
    @Override
    public void replayCurrent() {
        playTrack(true, false, songIndex);
    }

    @Override
    public boolean isPlaying() {
        return currentPlayer != null && currentPlayer.isPlaying();
    }

    /**
     * Does nothing unless the player is paused. After resuming, it asks for audio focus a second
     * later through focusRetryTask.
     */
    @Override
    public boolean resumeIfPaused() {
        if (currentPlayer != null && currentPlayer.isPaused()) {
            currentPlayer.resume();
            duckHandler.postDelayed(focusRetryTask, 1000);
            return true;
        }

        return false;
    }

    /**
     * Cancels any pending alarm, then sets a one-shot RTC alarm the chosen number of minutes
     * ahead. For example, type 3 fires after 15 minutes. The target is OneShotAlarm with type
     * Music_AutoSleep.
     */
    @Override
    public void restartSleepTimer() {
        cancelAutoSleep();
        int type = MusicApplication.getInstance().getAutoSleep();
        if (type != 0) {
            int minutes = AUTO_SLEEP_MINUTES[type];
            Intent intent = new Intent(this, OneShotAlarm.class);
            intent.setType("Music_AutoSleep");
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            // 开启计时器
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, minutes);
            alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
        }
    }

    @Override
    public int getDuration() {
        return currentPlayer == null ? 0 : currentPlayer.getDuration();
    }

    @Override
    public SongItemWrapper getCurrentItem() {
        return currentItem;
    }

    /**
     * Pausing through togglePause also stores the position. With currentItem null, refreshPlaylist
     * and savePlayState return early.
     */
    @Override
    public void release() {
        if (isPlaying()) {
            togglePause();
        }

        currentItem = null;
    }

    /**
     * While a seek is pending it reports the target, so progress and the 15-second skips build on
     * it instead of the old time.
     */
    @Override
    public int getPosition() {
        if (seeking) {
            return seekTarget;
        }

        return currentPlayer == null ? 0 : currentPlayer.getPosition();
    }

    //手机振动
    public void vibrate() {
        // Pattern: no delay, 50 ms on, 50 ms off, 60 ms on. The -1 plays it once.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {0, 50, 50, 60};//振动参数--按规律振动
        vibrator.vibrate(pattern, -1);//不重复振动则用-1
    }

    @Override
    public boolean next() {
        return playAdjacent(true, false);
    }

    /**
     * Samples at SENSOR_DELAY_GAME rate. It needs sensorManager and accelerometer from onCreate.
     */
    public void registerShakeListener() {
        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Ignored on one named device. Any gain restores volume. A permanent loss retries focus after
     * 10 seconds if playing. A transient loss only ducks rather than pausing. A second can-duck
     * loss in a row also schedules a retry after 3 seconds.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if ("Xiaomi_HM NOTE 1LTEW_dior".equals(SystemUtil.getDeviceName())) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                applyVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (isPlaying()) {
                    duckHandler.postDelayed(focusRetryTask, 10000);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                duckVolume();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                duckVolume();
                if (ducked) {
                    duckHandler.postDelayed(focusRetryTask, 3000);
                }
                ducked = true;
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets up storage, the player and its listeners, and PlaybackManager registration before any
     * receiver can deliver commands.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        base.app.init.AppInitializer.init(this);
        playPositionStore = PlayPosDb.getInstance(this);

        dbHelper = new PlayHistoryDbHelper(this);

        player = new SystemPlayer();
        player.setStateListener(this);
        player.setErrorListener(this);
        player.setCompletionListener(this);

        PlaybackManager.getInstance().setPlayerControl(this);

        volume = MusicApplication.getInstance().getMusicVolume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("com.elvator.mmqq.callstatechanged");

        // On these device models, screen off and on toggle the shake listener.
        if ("HUAWEI_HUAWEI B199_B199".equals(SystemUtil.getDeviceName()) || "Xiaomi_HM NOTE 1LTEW_dior".equals(SystemUtil.getDeviceName())) {
            // 这些机型上灭屏时停止摇一摇监听，亮屏时恢复
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
        }
        registerReceiver(callStateReceiver, filter);

        // ACTION_MEDIA_EJECT carries a file: data URI, so it needs its own filter with a data
        // scheme. A scheme on the first filter would stop the phone-state intents, which carry no
        // data, from matching.
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        registerReceiver(callStateReceiver, filter);

        Notification notification = new Notification();
        // Runs in the foreground with notification id 1.
        startForeground(1, notification);

        Speaker.getInstance();
        Speaker.getInstance().bindService(this, PlaybackManager.serviceConnection);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // On the model whose screen broadcasts manage the listener, it starts only if the screen
        // is on now.
        if (!"HUAWEI_HUAWEI B199_B199".equals(SystemUtil.getDeviceName())) {
            registerShakeListener();
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager.isScreenOn()) {
                registerShakeListener();
            }
        }
        // Must be set before registerCommandReceiver, which uses it below Lollipop. focusRetryTask
        // also depends on it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        registerCommandReceiver();
    }

    @Override
    public void onDestroy() {
        // Ends the progress loop first so it cannot touch the player while it is being released.
        progressHandler.removeCallbacks(progressTask);
        unregisterCommandReceiver();
        abandonAudioFocus();

        LocalSongs.setPlayingFlag(this, false);
        unregisterReceiver(callStateReceiver);

        unregisterShakeListener();

        if (player != null) {
            // Listeners are cleared before stop(), so callbacks raised while stopping no longer
            // reach this service.
            player.setStateListener(null);
            player.setErrorListener(null);
            player.setCompletionListener(null);

            player.stop();
            player.releaseMediaPlayer();
        }

        duckHandler.removeCallbacks(focusRetryTask);
        dbHelper.close();
        stopForeground(true);
        // Unbinding happens only while PlaybackManager holds a service reference, and failures are
        // ignored.
        try {
            if (PlaybackManager.musicService != null) {
                unbindService(PlaybackManager.serviceConnection);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; nothing is played then.
        if (intent == null) {
            return START_STICKY;
        }

        if ("com.elvator.dmvoice.searchmusic".equals(intent.getAction())) {
            int mode = intent.getIntExtra("searchType", 0);
            fromSearch = true;
            // searchType 0 searches by the songname and singer extras, and any other value plays a
            // random song.
            if (mode == 0) {
                String musicName = intent.getStringExtra("songname");
                String artist = intent.getStringExtra("singer");
                playSearchedSong(musicName, artist);
            } else {
                playRandomSong();
            }
            return START_STICKY;
        } else if ("com.elvator.music.switchplayerstate".equals(intent.getAction())) {
            togglePause();
            return START_STICKY;
        } else if ("com.elvator.music.quickstart".equals(intent.getAction())) {
            // Toggles an active or paused player; otherwise it opens the song list screen in a new
            // task.
            if (currentPlayer != null && (currentPlayer.isPaused() || currentPlayer.isPlaying())) {
                togglePause();
            } else {
                Intent i = new Intent(this, MusicList.class);
                i.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
            return START_STICKY;
        } else if ("com.elvator.dmvoice.playnext".equals(intent.getAction())) {
            fromSearch = true;
            int mode = intent.getIntExtra("isNext", 0);
            // Needs at least two entries. isNext 0 means forward, anything else means backward.
            if (PlaybackManager.getInstance().getPlaylist().size() < 2) {
                if (mode == 0) {
                    Speaker.getInstance().speakForce(getString(R.string.there_is_no_next_so));
                } else {
                    Speaker.getInstance().speakForce(getString(R.string.there_is_no_last_so));
                }
            } else {
                playAdjacent(mode == 0, false);
            }
            return START_STICKY;
        } else if ("com.elvator.dmvoice.playspeed".equals(intent.getAction())) {
            fromSearch = true;
            int type = intent.getIntExtra("speedType", 0);
            // Reads the position through PlayerControl, which is this service, so repeated skips
            // add to a pending seek target.
            int position = PlaybackManager.getInstance().getPlayerControl().getPosition();
            if (currentPlayer != null) {
                trackDuration = currentPlayer.getDuration();
            }
            if (type == 1) {
                position -= 15000;
            } else {
                position += 15000;
            }

            // Example: duration 180000 and target 185000 clamp to 178000, while 10000 - 15000
            // clamps to 0. Durations of 2000 ms or less get no upper clamp.
            if (trackDuration > 2000 && position > trackDuration) {
                position = trackDuration - 2000;
            } else if (position < 0) {
                position = 0;
            }

            PlaybackManager.getInstance().getPlayerControl().seekTo(position);
            return START_STICKY;
        }

        // The default start intent carries the list index and resume offset, and the playlist is
        // expected to be loaded already.
        songIndex = intent.getIntExtra("positiontoplay", 0);
        PlaybackManager.getInstance().setSongIndex(songIndex);
        startPosition = intent.getIntExtra("LastPosition", 0);
        playFromList();
        return START_STICKY;
    }

    /**
     * Also called first by restartSleepTimer so that only one alarm is pending.
     */
    public void cancelAutoSleep() {
        // This must build the same intent and request code as restartSleepTimer() so the PendingIntents match
        // and the cancel finds the pending alarm.
        Intent intent = new Intent(this, OneShotAlarm.class);
        intent.setType("Music_AutoSleep");
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pi);
    }

    /**
     * Unlike togglePause, this stores no resume position. It returns whether it actually paused
     * anything.
     */
    @Override
    public boolean pause() {
        if (currentPlayer != null && currentPlayer.isPlaying()) {
            currentPlayer.pause();
            return true;
        }

        return false;
    }

    /**
     * Called on screen off and in onDestroy.
     */
    public void unregisterShakeListener() {
        sensorManager.unregisterListener(shakeListener);
    }
}
