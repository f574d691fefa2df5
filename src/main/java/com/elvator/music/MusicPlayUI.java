/*
 * Drives one audio file or playlist item through PlaybackManager's player control in one of four
 * PlayMode behaviours: plain playback, AudioEdit (marking and deleting selections with an
 * AudioCutter, then exporting them), AutoRereading (looping sentences found by an AudioSplitter)
 * and ManualRereading (looping segments between user-added repeat points). onCreate registers the
 * listener, binds the service and asks for permissions, and the permission callback then calls
 * onNewIntent, which reads the mode and source and starts MusicPlayService. The service reports
 * back through onPlayStarted, which sizes the seek bar and attaches its listener. Key taps, held
 * keys and touch gestures all converge on a few actions such as seekBy, skip and togglePlayPause,
 * and results are spoken through Speaker or Fusion. Every loop shares one CountDownTimer field, so
 * each loop or toggle calls cancelTimer before it starts its own timer.
 */
package com.elvator.music;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import lib.input.keys.KeyTapDetector;
import lib.permission.request.PermissionCallback;
import lib.permission.request.PermissionDenial;
import lib.permission.request.PermissionHelper;
import lib.permission.request.PermissionRequest;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommonUtil;
import com.elvator.common.Speaker;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureEvents;
import com.elvator.common.gesture.TouchGestureHandler;
import com.elvator.music.audio.AudioCutter;
import com.elvator.music.audio.AudioSplitter;
import com.elvator.music.audio.ListStackDialog;
import com.elvator.music.audio.MediaUtils;
import com.elvator.music.bean.Selection;
import com.elvator.music.bean.Sentence;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.common.LogUtil;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.IAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Receives onPlayStarted and onPlayStopped from PlaybackManager and onKeyTap from keyHandler, both
 * wired up in onCreate.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class MusicPlayUI extends TouchFormActivity implements PlaybackManager.PlayStateListener, KeyTapDetector.OnKeyTapListener {

    TextView musicNameView;
    TextView currentTimeView;
    TextView durationView;
    SeekBar seekBar;
    TextView opTipsView;

    /**
     * Track length in milliseconds as reported by onPlayStarted, reset to 0 by onNewIntent; in
     * AudioEdit it is taken only while still 0, so later callbacks do not undo a bar max that was
     * shrunk by deletions.
     */
    private int maxProgress = 0;

    /**
     * While true, play, skip and menu actions speak the preparing message instead of acting, and
     * seekBy leaves the player position alone.
     */
    private boolean preparing = false;
    /**
     * Set again on every FINGER_UP, so the first MOVE of each new touch only records an anchor and
     * causes no volume change.
     */
    private boolean awaitingFirstTouch = true;

    /**
     * Anchor of the vertical volume gesture; it moves only after a volume step has fired.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Both steps are a tenth of the screen width, set in onCreate.
     */
    private int horizontalStep;
    private int verticalStep;   // 竖直滑动时，每调节一个等级的距离

    /**
     * The single running loop timer (sentence, segment, selection or edit playback); cancelTimer
     * stops it and clears the field.
     */
    private CountDownTimer timer;

    private PlayMode mode;
    private String musicPath;

    /**
     * Created lazily by startRereading on first use and stopped in onDestroy.
     */
    private AudioSplitter sentenceReader;
    /**
     * Non-null while a sentence loop is active; toggleRereading and togglePlayPause use this to
     * decide whether to stop or resume the loop.
     */
    private Sentence currentSentence;
    /**
     * Gets every raw non-back key down and up event and reports completed taps to onKeyTap.
     */
    private final KeyTapDetector keyHandler = new KeyTapDetector();
    /**
     * Playback position in milliseconds that rereadTask looks up a sentence for.
     */
    private long seekTarget;

    /**
     * Built by onNewIntent only in AudioEdit mode and null otherwise; it maps between trimmed bar
     * time and original file time.
     */
    private AudioCutter selectionManager;
    /**
     * Selection dialog last passed to playSelection; it is refreshed when selection playback
     * starts, stops or reaches the end.
     */
    private ListStackDialog activeDialog;

    /**
     * onNewIntent turns the stored mode name back into a PlayMode with valueOf, so the extra must
     * hold an exact constant name.
     */
    public static void launch(Activity activity, PlayMode mode, String path) {
        Intent playIntent = new Intent(activity, MusicPlayUI.class);
        playIntent.putExtra("MusicPathName", path);
        playIntent.putExtra("launch_mode", mode.name());
        activity.startActivity(playIntent);
    }

    /**
     * End bound of the manual segment now looping, or -1 when none has been chosen;
     * togglePlayPause resumes from it.
     */
    private int manualPoint = -1;

    /**
     * Set true by a pause made through togglePlayPause or pauseIfPlaying, and set false when any
     * loop starts; AudioEdit marking and seeking depend on it.
     */
    private boolean paused = false;

    /**
     * Sentence bounds are divided by 1000 to reach the player's millisecond scale. Example: start
     * 5,000,000 and end 8,000,000 give startTime 4800, endTime 8400 and a duration of 3600. With
     * the bar at 6000, it is inside the window and 2400 ms remain, so play resumes there on a 2400
     * ms timer. With the bar at 7000 only 1400 ms remain, so play restarts from 4800.
     */
    private void playSentence(Sentence sentence) {
        // 句子前留200ms，后留400ms
        final long startTime = Math.max(0L, sentence.getStartPos() / 1000L - 200L);
        final long endTime = sentence.getEndPos() / 1000L + 400L;

        currentSentence = sentence;

        // Stops any earlier loop so that its onFinish cannot start playback that competes with
        // this one.
        cancelTimer();
        paused = false;
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        // Pausing first means the togglePause below always resumes, whichever branch decided the
        // position.
        player.pause();
        long duration = endTime - startTime;
        long progress = seekBar.getProgress();
        // Resuming in place is allowed only with more than 2000 ms left; a shorter remainder
        // restarts the whole sentence.
        if (progress > startTime && progress < endTime && (endTime - progress) > 2000) {
            duration = endTime - progress;
        } else {
            seekBar.setProgress((int) startTime);
            player.seekTo((int) startTime);
        }
        player.togglePause();
        // The tick interval does nothing, since onTick is empty; only the expiry matters.
        timer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                LogUtil.e("Util_", "[onFinish]----------endPosMs:" + endTime + " , CurrentPosition:"
                        + PlaybackManager.getInstance().getPlayerControl().getPosition());
                // Recursing on the same sentence repeats it without end, until cancelTimer or
                // another sentence replaces the timer.
                playSentence(sentence);
            }
        };
        timer.start();
    }

    /**
     * Polls every 100 ms until the splitter has a sentence covering seekTarget. If the splitter
     * finishes without one, it speaks the failure and closes the screen.
     */
    private final Runnable rereadTask = new Runnable() {
        @Override
        public void run() {
            final Sentence sentence = sentenceReader.getSentenceAt(seekTarget);
            if (sentence != null) {
                playSentence(sentence);
                return;
            }
            if (!sentenceReader.isFinished()) {
                handler.postDelayed(this, 100);
            } else {
                Fusion.syncForceTTS(getString(R.string.failed_to_break_sen));
                finish();
            }
        }
    };

    /**
     * Does nothing outside AutoRereading. Removing the pending task first means only the latest
     * requested position is polled, so repeated calls do not stack several pollers.
     */
    private void startRereading(long playbackTime) {
        if (mode != PlayMode.AutoRereading) {
            return;
        }
        if (sentenceReader == null) {
            sentenceReader = new AudioSplitter(musicPath);
        }
        handler.removeCallbacks(rereadTask);
        seekTarget = playbackTime;
        handler.postDelayed(rereadTask, 100);
    }

    /**
     * Sorted ascending. It is seeded with getDuration() and the rest are playback positions, so
     * adjacent entries bound a repeat segment.
     */
    private List<Integer> repeatPoints = new ArrayList<>();

    /**
     * Example with a 60000 ms track: a first add at 10000 gives [10000, 60000], which holds two
     * entries, so only the prompt is spoken. A second add at 25000 gives [10000, 25000, 60000] and
     * loops 10000 to 25000. Adding 5000 next puts it at index 0, so the segment ending at the
     * following entry, 5000 to 10000, loops.
     */
    private void addRepeatPoint() {
        cancelTimer();
        // The list is seeded on first use with the duration, which then bounds the last
        // segment.
        if (repeatPoints.isEmpty()) {
            int duration = PlaybackManager.getInstance().getPlayerControl().getDuration();
            repeatPoints.add(duration);
        }
        int currentTime = PlaybackManager.getInstance().getPlayerControl().getPosition();
        // A position already in the list is not added twice, so repeating a click at the same spot
        // does not grow the list.
        if (!repeatPoints.contains(currentTime)) {
            repeatPoints.add(currentTime);
        }
        Collections.sort(repeatPoints, (a, b) -> a - b);
        // With only the duration and one point there is no user-bounded segment yet, so the point
        // is just announced.
        if (repeatPoints.size() <= 2) {
            Fusion.syncTTS(getString(R.string.duplicate_point_add));
            return;
        }
        int pos = repeatPoints.indexOf(currentTime);
        playSegmentEndingAt(pos == 0 ? repeatPoints.get(1) : currentTime);
    }

    /**
     * The start bound is the entry before point, or 0 when point is first. The two bounds can only
     * be equal when point itself is 0 and first in the list.
     */
    private void playSegmentEndingAt(int point) {
        int preIndex = repeatPoints.indexOf(point) - 1;
        int prevPoint = preIndex >= 0 ? repeatPoints.get(preIndex) : 0;
        if (prevPoint == point) {
            Fusion.syncTTS(getString(R.string.already_the_first_r));
            return;
        }
        manualPoint = point;

        cancelTimer();
        paused = false;
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        player.pause();
        int duration = point - prevPoint;
        // This uses the same rule as sentence playback: keep playing from the bar when it is
        // inside the segment with more than 2000 ms left, otherwise restart at the segment's
        // start.
        if (seekBar.getProgress() > prevPoint && seekBar.getProgress() < point && (point - seekBar.getProgress()) > 2000) {
            duration = point - seekBar.getProgress();
        } else {
            seekBar.setProgress(prevPoint);
            player.seekTo(prevPoint);
        }
        player.togglePause();
        timer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The loop continues only while point is still a repeat point.
                if (repeatPoints.contains(point)) {
                    playSegmentEndingAt(point);
                }
            }
        };
        timer.start();
    }

    /**
     * Moves between list entries relative to manualPoint. Example: with [10000, 25000, 60000] and
     * manualPoint 25000, moving forward loops 25000 to 60000 (up to the duration entry), and
     * moving back loops 0 to 10000.
     */
    private void moveRepeatPoint(boolean increase) {
        int pos = repeatPoints.indexOf(manualPoint);
        if (pos == -1) {
            Fusion.syncTTS(getString(R.string.you_have_not_added));
            return;
        }
        if (increase && pos == repeatPoints.size() - 1) {
            Fusion.syncTTS(getString(R.string.already_last_repeat));
            return;
        }
        if (!increase && pos == 0) {
            Fusion.syncTTS(getString(R.string.already_the_first_r));
            return;
        }
        int next = increase ? pos + 1 : pos - 1;
        playSegmentEndingAt(repeatPoints.get(next));
    }

    /**
     * Without an active sentence this starts rereading at the bar position instead of moving.
     * sentenceReader is non-null whenever currentSentence is, because a sentence is only set by
     * playSentence, which is reached via rereadTask or an existing sentence.
     */
    private void playAdjacentSentence(boolean next) {
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        player.pause();
        if (currentSentence == null) {
            startRereading(seekBar.getProgress());
            return;
        }
        Sentence neighborSentence = sentenceReader.getNeighbor(currentSentence, next);
        if (neighborSentence == null) {
            Fusion.syncTTS(getString(next ? R.string.it_s_the_last_sente : R.string.that_s_the_first_se));
            return;
        }
        LogUtil.e("Util_", "===========playNextSentence:" + JSON.toJSON(neighborSentence));
        playSentence(neighborSentence);
    }

    /**
     * In AudioEdit the center action marks a point instead of opening the menu. The menu opens
     * only for LocalSongItem entries, and onActivityResult closes this screen if the menu reports
     * a deletion.
     */
    private void openPlayMenu() {
        if (markHereIfEditing()) {
            return;
        }
        final int positionToPlay = PlaybackManager.getInstance().getSongIndex();
        ArrayList<Object> playList = PlaybackManager.getInstance().getPlaylist();
        // As in updatePlayHint, an index the service has not set yet opens nothing.
        if (positionToPlay < 0 || playList == null || positionToPlay >= playList.size()) {
            return;
        }
        Object item = playList.get(positionToPlay);
        if (item instanceof LocalSongItem) {
            Intent menuIntent = new Intent(MusicPlayUI.this, MusicPlayMenu.class);
            menuIntent.putExtra("playUI_Enter", true);
            menuIntent.putExtra("positiontoplay", positionToPlay);
            startActivityForResult(menuIntent, 1);
        }
    }

    /**
     * Builds the spoken position used in AudioEdit from resource strings. Example: 3,725,600 ms
     * gives hour 1 and remainder 125,600, so minute 2 is zero-padded because hours are shown. The
     * remainder 5,600 gives second 5, padded, and 600 ms is at least 450, so the half-second
     * suffix replaces the plain seconds word.
     */
    private String formatTime(int pos) {
        String h = "";
        int hour = pos / (3600 * 1000);
        if (hour > 0) {
            h = hour + getString(com.elvator.support.R.string.hours);
        }
        String m = "";
        int timeRem = pos - hour * 3600 * 1000;
        int minute = timeRem / (60 * 1000);
        if (minute < 10 && hour > 0) {
            m = h + getString(com.elvator.support.R.string.zero);
        } else {
            m = h;
        }
        m = m + minute + getString(com.elvator.support.R.string.min);

        String s = "";
        // pos % 1000 equals the millisecond part of the remainder, because hours and minutes are
        // whole multiples of 1000.
        int extraMillis = pos % 1000;
        timeRem = timeRem - minute * 60 * 1000;
        int second = timeRem / 1000;
        boolean bHalfSecond = extraMillis >= 450;
        if (second < 10) {
            s = m + getString(com.elvator.support.R.string.zero) + second + (bHalfSecond ? getString(R.string.time5_seconds) : getString(com.elvator.support.R.string.seconds));
        } else {
            s = m + second + (bHalfSecond ? getString(R.string.time5_seconds) : getString(com.elvator.support.R.string.seconds));
        }

        return s;
    }

    /**
     * Mode decides first: AudioEdit consumes the action (a previous-direction action marks the
     * start edge, a next-direction one the end), the rereading modes move between sentences or
     * segments, and only Normal mode changes tracks.
     */
    private void skip(boolean next) {
        if (markEdgeIfEditing(!next)) {
            return;
        }
        if (mode == PlayMode.AutoRereading) {
            playAdjacentSentence(next);
            return;
        }
        if (mode == PlayMode.ManualRereading) {
            moveRepeatPoint(next);
            return;
        }
        if (preparing) {
            speakPreparing();
            return;
        }

        if (next) {
            playNext();
        } else {
            playPrevious();
        }
    }

    /**
     * A mark is placed only when a start mark already exists, closing the selection at 0 or at the
     * bar max. The return value is true in AudioEdit even when nothing was marked, so callers stop
     * there.
     */
    private boolean markEdgeIfEditing(boolean start) {
        if (mode == PlayMode.AudioEdit && selectionManager.hasStartMark()) {
            if (start) {
                selectionManager.markPoint(this, 0);
            } else {
                selectionManager.markPoint(this, seekBar.getMax());
            }
        }
        return mode == PlayMode.AudioEdit;
    }

    /**
     * Can be called any number of times; clearing the field stops a later cancel from acting on a
     * finished timer.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void speakPreparing() {
        Speaker.getInstance().speak(getString(R.string.preparing_song_ple));
    }

    /**
     * Called from a right fling and from a double tap of the pound key; it has no effect outside
     * AudioEdit.
     */
    private void saveEditedFile() {
        if (mode == PlayMode.AudioEdit) {
            selectionManager.saveSelection(this, musicPath);
        }
    }

    /**
     * Leaves the tip unchanged until the service reports a valid playlist index.
     */
    private void updatePlayHint() {
        int positionToPlay = PlaybackManager.getInstance().getSongIndex();
        ArrayList<Object> playList = PlaybackManager.getInstance().getPlaylist();
        if (positionToPlay < 0 || playList == null || positionToPlay >= playList.size()) {
            return;
        }

        int resId;
        switch (mode) {
            case AudioEdit:
                resId = R.string.press_and_hold_to_s;
                break;
            case ManualRereading:
                resId = R.string.click_pause_or_cont_1;
                break;
            case AutoRereading:
                resId = R.string.slide_up_to_repeat;
                break;
            default:
                resId = R.string.click_pause_or_cont;
                break;
        }
        opTipsView.setText(getString(resId));
    }

    /**
     * Playback keeps running in the service in Normal mode. The other modes pause, both when the
     * screen is destroyed and before a new local file is queued.
     */
    private void pauseIfNotNormal() {
        if (mode == PlayMode.Normal) {
            return;
        }
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        if (player == null) {
            return;
        }
        player.pause();
    }

    /**
     * Marking needs a paused player so the bar position is stable; otherwise the user is asked to
     * pause first. It returns true for any AudioEdit call so the caller skips its own action.
     */
    private boolean markHereIfEditing() {
        if (mode == PlayMode.AudioEdit) {
            if (paused) {
                int currentPosition = seekBar.getProgress();
                selectionManager.markPoint(this, currentPosition);
            } else {
                Speaker.getInstance().speak(getString(R.string.please_pause_before));
            }
        }
        return mode == PlayMode.AudioEdit;
    }

    /**
     * Stopping only cancels the loop timer and forgets the sentence; the player keeps going from
     * its current position.
     */
    private void toggleRereading() {
        int resId;
        if (currentSentence == null) {
            resId = R.string.start_repeat;
            startRereading(seekBar.getProgress());
        } else {
            resId = R.string.pause_reread;
            cancelTimer();
            currentSentence = null;
        }
        Fusion.syncTTS(getString(resId));
    }

    /**
     * The loop timer is cancelled even when nothing is playing. The result tells callers whether
     * this call performed the pause.
     */
    public boolean pauseIfPlaying() {
        cancelTimer();
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        if (player.isPlaying()) {
            player.pause();
            paused = true;
            return true;
        }
        return false;
    }

    /**
     * The bar measures trimmed time, so it shrinks by the deleted length and parks at the
     * selection start, where the following audio now begins. Example: max 60000, deleting 10000 to
     * 15000 gives max 55000 and progress 10000.
     */
    public void onSelectionDeleted(Selection selection) {
        pauseIfPlaying();
        int newMax = seekBar.getMax() - selection.getSelectDuration();
        seekBar.setMax(newMax);
        durationView.setText(CommonUtil.formatTime(newMax));
        int startPos = selection.getStartPos();
        seekBar.setProgress(startPos);
        Fusion.syncTTS(getString(R.string.deleted));
    }

    /**
     * Works as a toggle: a call while playing only pauses, announces it and refreshes the dialog.
     * Otherwise play resumes inside the selection, or else starts at its beginning, mapped back to
     * original file time for the seek. It lasts until the selection end, when the bar is pinned to
     * the end and the player is paused.
     */
    public void playSelection(Selection selection, ListStackDialog dialog) {
        if (pauseIfPlaying()) {
            Fusion.syncForceTTS(getString(R.string.pause_1));
            dialog.reload();
            return;
        }
        paused = false;
        int startPos = selection.getStartPos();
        long duration = selection.getSelectDuration();
        if (seekBar.getProgress() > startPos && seekBar.getProgress() < selection.getEndPos()) {
            duration = selection.getEndPos() - seekBar.getProgress();
        } else {
            seekBar.setProgress(startPos);
            PlaybackManager.getInstance().getPlayerControl().seekTo(selectionManager.toOriginalTime(startPos));
        }
        activeDialog = dialog;
        PlaybackManager.getInstance().getPlayerControl().togglePause();
        reloadActiveDialog();
        timer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Speaker.getInstance().speak(getString(R.string.tap_to_play_bug_lis));
                seekBar.setProgress(selection.getEndPos());
                pauseIfPlaying();
                reloadActiveDialog();
                paused = true;
            }
        };
        timer.start();
    }

    /**
     * The trimmed file goes into AudioCutter's trim directory under the given name. The cut uses
     * the selection's audio positions, so it works on the original file timeline.
     */
    public void saveTrimmedFile(String fileName, Selection selection) {
        AsyncTaskDialog.open(this, null, getString(R.string.save), new IAsyncTask() {
            File outputDir = AudioCutter.trimDir(MusicPlayUI.this);

            @Override
            public Integer doInBackground(AsyncTaskDialog dialog) {
                // mkdir creates only the final directory level; its result is not checked, so a
                // failure shows up as a failed cut.
                if (!outputDir.isDirectory()) {
                    outputDir.mkdir();
                }
                File file = new File(outputDir, fileName);
                // Sources reported as audio/mp4a-latm go through the muxing path and all others
                // through extraction. The background result is 200 when the chosen cut succeeds
                // and -1 otherwise.
                return (TextUtils.equals(MediaUtils.getAudioMimeType(musicPath), "audio/mp4a-latm")
                        ? MediaUtils.muxAudioSegment(musicPath, file.getAbsolutePath(), selection.getAudioStartPos(),
                        selection.getAudioEndPos())
                        : MediaUtils.extractAudioSegment(musicPath, file.getAbsolutePath(), selection.getAudioStartPos(),
                        selection.getAudioEndPos()))
                        ? 200 : -1;
            }

            @Override
            public void onCanceled() {
            }

            @Override
            public boolean onFail(int code) {
                return false;
            }

            @Override
            public boolean onSuccess() {
                // On success the saved path is announced and then passed to
                // MediaUtils.scanMediaFile.
                Fusion.syncTTS(MusicPlayUI.this.getString(R.string.file_saved_to_memor));
                File file = new File(outputDir, fileName);
                MediaUtils.scanMediaFile(MusicPlayUI.this, file.getAbsolutePath());
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is handled; only an OK result whose data carries deleted=true closes
        // the screen.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("deleted", false)) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        // The word back is spoken only when nothing is playing, so it does not talk over music; a
        // null player skips it as well.
        if (player != null && !player.isPlaying()) {
            Speaker.getInstance().speakForce(getString(R.string.back));
        }
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * In ManualRereading the long press clears all repeat points and re-seeds the duration bound,
     * which drops any loop. In AutoRereading it does nothing. In the other modes it opens the menu
     * unless a track is still preparing.
     */
    private void onCenterPress() {
        if (mode == PlayMode.ManualRereading) {
            cancelTimer();
            repeatPoints.clear();
            // Re-seeds the list right after clearing it, so addRepeatPoint again starts from the
            // duration bound.
            if (repeatPoints.isEmpty()) {
                int duration = PlaybackManager.getInstance().getPlayerControl().getDuration();
                repeatPoints.add(duration);
            }
            Fusion.syncTTS(getString(R.string.duplicate_points_cl));
            return;
        }

        // 自动复读时忽略此操作
        if (mode == PlayMode.AutoRereading) {
            return;
        }

        if (preparing) {
            speakPreparing();
            return;
        }
        openPlayMenu();
    }

    /**
     * The result tells onProgressChanged which end-of-playback hint to speak.
     */
    private boolean reloadActiveDialog() {
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.reload();
            return true;
        }
        return false;
    }

    /**
     * Besides running posted runnables, the handler uses a delayed KEYCODE_POUND message as a
     * pending-tap marker in AudioEdit. If no second tap removes the marker within 1000 ms, it
     * arrives here and performs the single-tap 2 s forward seek.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KeyEvent.KEYCODE_POUND:
                    seekBy(2000);
                    break;
            }
        }
    };
    /**
     * Runs 250 ms after the last seekBy, so rapid seeks produce one announcement. In AudioEdit it
     * maps bar time to file time, seeks, resumes if not paused and seeks again, then speaks the
     * trimmed position. An active, unpaused sentence loop is moved to the new position instead of
     * speaking it.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            int seekTo = seekBar.getProgress();
            if (mode == PlayMode.AudioEdit) {
                seekTo = selectionManager.toOriginalTime(seekTo);
                PlaybackManager.getInstance().getPlayerControl().seekTo(seekTo);
                if (!paused) {
                    PlaybackManager.getInstance().getPlayerControl().resumeIfPaused();
                    PlaybackManager.getInstance().getPlayerControl().seekTo(seekTo);
                }
                Speaker.getInstance().speak("[n2]" + MusicPlayUI.this.formatTime(seekBar.getProgress()));
                return;
            }
            if (mode == PlayMode.AutoRereading && currentSentence != null && !paused) {
                startRereading(seekTo);
            } else {
                Speaker.getInstance().speak("[n2]" + CommonUtil.formatDuration(MusicPlayUI.this, seekTo));
            }
        }
    };

    /**
     * Attached in onPlayStarted, so bar changes made before the first start report nothing.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekToBarPosition(seekBar.getProgress());
        }

        /** In AudioEdit the bar shows the trimmed time, which is mapped back to the file's time. */
        private void seekToBarPosition(int pos) {
            PlaybackManager.getInstance().getPlayerControl().seekTo(mode == PlayMode.AudioEdit ? selectionManager.toOriginalTime(pos) : pos);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
            // The time label follows every change, whether from the user or from code.
            currentTimeView.setText(CommonUtil.formatTime(pos));
            if (fromUser) {
                seekToBarPosition(pos);
                return;
            }
            // A code-driven change that reaches the bar max in AudioEdit means the trimmed audio
            // has run out, so play stops and a hint is chosen by whether a selection dialog is
            // open.
            if (mode == PlayMode.AudioEdit && seekBar.getProgress() == seekBar.getMax()) {
                pauseIfPlaying();
                cancelTimer();
                if (reloadActiveDialog()) {
                    Speaker.getInstance().speak(getString(R.string.tap_to_play_bug_lis));
                } else {
                    Speaker.getInstance().speak(getString(R.string.after_playing_plea));
                }
            }
        }
    };

    /**
     * Outside AudioEdit the base is the player's real position. Overshooting lands 2000 ms before
     * the end, for example max 180000 and position 179000 plus 5000 gives 178000. In AudioEdit
     * only the trimmed bar moves, clamped to [0, max], while paused; progressUpdater performs the
     * actual seek.
     */
    private void seekBy(int offset) {
        int progress;
        if (mode != PlayMode.AudioEdit) {
            progress = offset + PlaybackManager.getInstance().getPlayerControl().getPosition();
            if (progress > maxProgress) {
                progress = maxProgress - 2000;
            } else if (progress < 0) {
                progress = 0;
            }
            // While preparing the player is not moved, and the seek result is dropped.
            if (!preparing) {
                PlaybackManager.getInstance().getPlayerControl().seekTo(progress);
                seekBar.setProgress(progress);
            }
        } else {
            PlaybackManager.getInstance().getPlayerControl().pause();
            progress = offset + seekBar.getProgress();
            int max = seekBar.getMax();
            if (progress > max) {
                progress = max;
            } else if (progress < 0) {
                progress = 0;
            }
            seekBar.setProgress(progress);
        }

        // Removing before posting restarts the 250 ms wait on every call, so only the last of a
        // burst is announced.
        if (!preparing) {
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 250);
        }
    }

    /**
     * Any running loop timer is cancelled first. togglePause is read as returning true when
     * playback is now running, so paused is its inverse.
     */
    private void togglePlayPause() {
        cancelTimer();
        int currentProgress = seekBar.getProgress();
        final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        // In Normal mode with the preference value 4, at the end of the song, the action plays it
        // again instead of toggling.
        if (mode == PlayMode.Normal && player.getPosition() == player.getDuration()
                && MusicApplication.getInstance().getPrefInt("music_play_mode", 1) == 4) {
            player.replayCurrent();
            return;
        }
        paused = !player.togglePause();
        if (paused) {
            Speaker.getInstance().speak("[n2]" + getString(R.string.pause_w, CommonUtil.formatDuration(this, currentProgress)));
        } else {
            // Resuming at the bar end restarts the trimmed audio from 0; otherwise play continues
            // from the bar mapped to file time.
            int seekTo = 0;
            if (mode == PlayMode.AudioEdit) {
                if (seekBar.getProgress() == seekBar.getMax()) {
                    seekBar.setProgress(0);
                } else {
                    Speaker.getInstance().speak(getString(R.string.continue_play));
                    seekTo = selectionManager.toOriginalTime(currentProgress);
                }
                player.seekTo(seekTo);
                // Runs for the track length minus the deleted parts. Every 100 ms it checks the
                // player position and jumps past any deleted selection it has entered, so the
                // deletions are skipped during playback.
                timer = new CountDownTimer(selectionManager.subtractSelected(maxProgress), 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        int tempCurrentTime = PlaybackManager.getInstance().getPlayerControl().getPosition();
                        Selection selection = selectionManager.selectionAt(tempCurrentTime);
                        if (selection != null) {
                            PlaybackManager.getInstance().getPlayerControl().seekTo(selection.getAudioEndPos());
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                };
                timer.start();
            } else if (mode == PlayMode.AutoRereading) {
                if (currentSentence != null) {
                    playSentence(currentSentence);
                }
            } else if (mode == PlayMode.ManualRereading) {
                if (manualPoint != -1) {
                    playSegmentEndingAt(manualPoint);
                }
            }
        }
    }

    /**
     * Back goes to the platform; every other key is consumed and fed to the tap detector.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        keyHandler.onKeyDown(keyCode, event);

        // The event time minus the down time measures how long the key has been held. Once that
        // exceeds one second, each repeated key-down event seeks by one key increment in its
        // direction.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            final long duration = event.getEventTime() - event.getDownTime();
            if (duration > 1000) {
                int stepMillis = seekBar.getKeyProgressIncrement();
                seekBy(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -stepMillis : stepMillis);
            }
        }

        return true;
    }

    /**
     * Down and up mark the end and start edges in AudioEdit. Center and Enter mark the current
     * position in AudioEdit and otherwise act like the long press gesture.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                markEdgeIfEditing(false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                markEdgeIfEditing(true);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (!markHereIfEditing()) {
                    onCenterPress();
                }
                break;
        }

        return true;
    }

    @Override
    public boolean onKeyTap(int keycode) {
        // The pending marker is read before it is cleared, so a second pound tap within a second
        // is seen as a double tap.
        boolean secondTap = handler.hasMessages(keycode);
        handler.removeMessages(keycode);
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP: // 跳前
            case KeyEvent.KEYCODE_DPAD_DOWN: // 跳后
                skip(keycode == KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER: // 暂停/开始
            case KeyEvent.KEYCODE_ENTER:
                if (preparing) {
                    speakPreparing();
                    break;
                }
                togglePlayPause();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT: // 后退
            case KeyEvent.KEYCODE_DPAD_RIGHT: // 前进
                int offset;
                // AudioEdit steps in 500 ms for fine marking; other modes use the bar's key
                // increment.
                if (mode == PlayMode.AudioEdit) {
                    offset = 500;
                } else {
                    offset = seekBar.getKeyProgressIncrement();
                }
                if (keycode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    offset = -offset;
                }
                seekBy(offset);
                break;
            case KeyEvent.KEYCODE_STAR: // 后退2秒
                seekBy(-2000);
                break;
            case KeyEvent.KEYCODE_POUND: // 前进2秒
                // In AudioEdit a single pound tap is delayed by a second so it can become the save
                // double tap; the handler carries out the seek if no second tap comes.
                if (mode == PlayMode.AudioEdit) {
                    if (secondTap) {
                        saveEditedFile();
                        break;
                    }
                    handler.sendEmptyMessageDelayed(keycode, 1000);
                    break;
                }
                seekBy(2000);
                break;
            case KeyEvent.KEYCODE_DEL:
                if (mode == PlayMode.AutoRereading) {
                    toggleRereading();
                }
                if (mode == PlayMode.ManualRereading) {
                    addRepeatPoint();
                }
                break;
            default:
                // Digit keys set the volume in tens: keys 1 through 9 give 10 to 90, and key 0
                // gives 100.
                if (keycode >= KeyEvent.KEYCODE_0 && keycode <= KeyEvent.KEYCODE_9) {
                    int volume = (keycode - KeyEvent.KEYCODE_0) * 10;
                    setPlayerVolume(volume == 0 ? 100 : volume);
                }
                break;
        }
        return true;
    }

    /**
     * Does nothing without a player control; otherwise the new level is spoken back.
     */
    private void setPlayerVolume(int volume) {
        if (PlaybackManager.getInstance().getPlayerControl() != null) {
            PlaybackManager.getInstance().getPlayerControl().setVolume(volume);
            Speaker.getInstance().speak(MusicPlayUI.this.getString(R.string.music_volume_set_to, volume));
        }
    }

    /**
     * Speaks the level that the player control returns after the change.
     */
    private void raiseVolume() {
        if (PlaybackManager.getInstance().getPlayerControl() != null) {
            int volume = PlaybackManager.getInstance().getPlayerControl().raiseVolume();
            Speaker.getInstance().speak(MusicPlayUI.this.getString(R.string.music_volume_set_to, volume));
        }
    }

    private void lowerVolume() {
        if (PlaybackManager.getInstance().getPlayerControl() != null) {
            int volume = PlaybackManager.getInstance().getPlayerControl().lowerVolume();
            Speaker.getInstance().speak(getString(R.string.music_volume_set_to, volume));
        }
    }

    /**
     * Waits 250 ms after the service start. In the rereading modes it pauses and rewinds to 0 on
     * every launch, and only then checks the per-mode flag, so the prompt appears once per mode.
     * The flag is cleared before the dialog shows, so leaving early does not bring the prompt
     * back.
     */
    private void showFirstTimeTip() {
        handler.postDelayed(() -> {
            if (mode == PlayMode.AutoRereading || mode == PlayMode.ManualRereading) {
                final PlaybackManager.PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
                if (player != null) {
                    player.pause();
                    player.seekTo(0);
                    seekBar.setProgress(0);
                }
            } else {
                return;
            }
            String prefKey = "fisttime_use_" + mode.name();
            boolean firstTime = MusicApplication.getInstance().getPrefBoolean(prefKey, true);
            if (!firstTime) {
                return;
            }
            // The prompt text is chosen by whether a keyboard is present and whether the mode is
            // automatic or manual rereading.
            String content = getString(CommonUtil.hasKeyboard()
                    ? (mode == PlayMode.AutoRereading ? R.string.enter_to_play_or_pa_1 : R.string.enter_to_play_or_pa)
                    : (mode == PlayMode.AutoRereading ? R.string.single_finger_click_1 : R.string.single_finger_click));
            MusicApplication.getInstance().putBoolean(prefKey, false);
            PlayPromptDialog playPromptDialog = new PlayPromptDialog(this, this, content, content);
            playPromptDialog.setOnResultListener(confirmed -> {
            });
            playPromptDialog.show();
        }, 250);
    }

    /**
     * Both track-change helpers do nothing while no player control exists.
     */
    private void playNext() {
        if (PlaybackManager.getInstance().getPlayerControl() != null) {
            PlaybackManager.getInstance().getPlayerControl().next();
        }
    }

    private void playPrevious() {
        if (PlaybackManager.getInstance().getPlayerControl() != null) {
            PlaybackManager.getInstance().getPlayerControl().playPrevious();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        // Key-up completes a tap in the detector; consuming it keeps the platform from also acting
        // on these keys.
        keyHandler.onKeyUp(keyCode, event);
        return true;
    }

    /**
     * The unbind runs only when the service is connected, and any exception it throws is ignored.
     * The timer and reread polling stop before the splitter does, so nothing asks it for sentences
     * afterwards. Clearing the listener keeps later service callbacks away from this screen.
     */
    @Override
    protected void onDestroy() {
        try {
            if (PlaybackManager.musicService != null) {
                unbindService(PlaybackManager.serviceConnection);
            }
        } catch (Exception ignored) {

        }
        cancelTimer();
        handler.removeCallbacks(rereadTask);
        if (sentenceReader != null) {
            sentenceReader.stop();
        }
        PlaybackManager.getInstance().setPlayStateListener(null);
        pauseIfNotNormal();
        super.onDestroy();
    }

    /**
     * The isRepeat flag makes the window, activity and speaker setup run once, for the first
     * instance only. Playback is not started here; onNewIntent runs from the permission callback
     * once storage access is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaybackManager.getInstance().setPlayStateListener(this);
        if (!PlaybackManager.getInstance().isRepeat()) {
            CommonUtil.initWindow(this);
            CommonUtil.initActivity(this);
            Speaker.getInstance().init(this);
            PlaybackManager.getInstance().setRepeat(true);
        }

        Speaker.getInstance().bindService(this, PlaybackManager.serviceConnection);

        mContextHelpString = getString(R.string.music_w);

        setContentView(R.layout.playmusic);

        musicNameView = findViewById(R.id.musicname);
        currentTimeView = findViewById(R.id.currenttime);
        currentTimeView.setText("00:00");
        durationView = findViewById(R.id.duration);
        seekBar = findViewById(R.id.seekBar1);
        seekBar.setProgress(0);
        opTipsView = findViewById(R.id.op_tips);

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE};
        PermissionRequest.Builder permissionRequest = PermissionHelper.with(this);
        permissionRequest.permissions(permissions);
        permissionRequest.request(110, new PermissionCallback() {
            @Override
            public void onDenied(PermissionDenial denial) {
                // Only missing storage access blocks playback: the dialog offers the settings page
                // and closes the screen either way. A refusal of only the phone-state permission
                // still loads the intent.
                if (!PermissionHelper.isGranted(MusicPlayUI.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String content = getString(R.string.detected_incorrectl);
                    ConfirmDialog.open(MusicPlayUI.this, content, getString(R.string.deset), confirmed -> {
                        if (confirmed) {
                            CommonUtil.openAppSettings(MusicPlayUI.this);
                        }
                        finish();
                    });
                } else {
                    MusicPlayUI.this.onNewIntent(getIntent());
                }
            }

            @Override
            public void onGranted() {
                MusicPlayUI.this.onNewIntent(getIntent());
            }
        });

        View window = findViewById(com.elvator.support.R.id.linearlayout);
        horizontalStep = Speaker.getInstance().getScreenWidth() / 10;
        verticalStep = horizontalStep;
        TouchGestureHandler gesture = new TouchGestureHandler(this, window);
        gesture.setEnabled(true);

        gesture.register(GestureEvents.LONG_PRESS, (event, action) -> onCenterPress());
        // A mostly vertical move fires one volume step per event once the drag passes
        // verticalStep, and then re-anchors. Screen y grows downward, so dragging down raises the
        // volume. Example: width 1080 gives a step of 108, and dy 120 raises the volume once. A
        // mostly horizontal move seeks by the gesture distance as a share of screen width times
        // the bar max, for example 108 px at max 200000 gives 20000 ms.
        gesture.register(GestureEvents.MOVE, (event, action) -> {
            // ignore first event
            if (awaitingFirstTouch) {
                awaitingFirstTouch = false;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                return;
            }
            final int dx = (int) (event.getX() - lastTouchX);
            final int dy = (int) (event.getY() - lastTouchY);
            if (Math.abs(dx) < Math.abs(dy)) {
                int times = dy / verticalStep;
                if (times != 0) {
                    if (times > 0) {
                        raiseVolume();
                    } else {
                        lowerVolume();
                    }
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                }
            } else {
                float pixelLength = action.getDistance();
                seekBy((int) (pixelLength / Speaker.getInstance().getScreenWidth() * seekBar.getMax()));
            }
        });
        gesture.register(GestureEvents.FINGER_UP, (event, action) -> {
            awaitingFirstTouch = true;
        });
        gesture.register(GestureEvents.TWO_FINGER_LEFT, (event, action) -> seekBy(-500));
        gesture.register(GestureEvents.TWO_FINGER_RIGHT, (event, action) -> seekBy(500));
        // Only small scroll distances are used, at most 20 and not zero, including negative ones.
        // The seek scale is capped at 300000 ms. Example: 10 px on a 1080 px screen with max
        // 600000 gives about 2777 ms.
        gesture.register(GestureEvents.SCROLL, (event, action) -> {
            float pixelLength = action.getDistance();
            if (action.getDistance() <= 20 && pixelLength != 0) {
                float step = pixelLength / Speaker.getInstance().getScreenWidth();
                seekBy((int) (step * (maxProgress > 300000 ? 300000 : maxProgress)));
            }
        });
        gesture.register(GestureEvents.FLING_LEFT, (event, action) -> onBackPressed());
        gesture.register(GestureEvents.FLING_RIGHT, (event, action) -> saveEditedFile());
        gesture.register(GestureEvents.FLING_UP, (event, action) -> skip(false));
        gesture.register(GestureEvents.FLING_DOWN, (event, action) -> skip(true));
        gesture.register(GestureEvents.SINGLE_TAP, (event, action) -> {
            if (!preparing) {
                togglePlayPause();
            } else {
                speakPreparing();
            }
        });
        // A double tap adds a repeat point in ManualRereading and toggles the sentence loop in
        // AutoRereading; in the other modes it does nothing.
        gesture.register(GestureEvents.DOUBLE_TAP, (event, action) -> {
            if (mode == PlayMode.ManualRereading) {
                addRepeatPoint();
            }
            if (mode == PlayMode.AutoRereading) {
                toggleRereading();
            }
        });
        keyHandler.setListener(this);
    }

    /**
     * Constant names travel through the launch_mode extra and are parsed with valueOf, so renaming
     * a constant breaks existing launch intents.
     */
    public enum PlayMode {
        Normal, AudioEdit, AutoRereading, ManualRereading
    }

    @Override
    public void onPlayStarted(String musicTitle, int maxPos, int currentPos, boolean playing) {
        musicNameView.setText(musicTitle);
        seekBar.setOnSeekBarChangeListener(seekListener);

        // In AudioEdit the bar max is set once per intent, and the player position is converted to
        // trimmed time before it is shown.
        if (mode == PlayMode.AudioEdit) {
            if (maxProgress == 0) {
                maxProgress = maxPos;
                durationView.setText(CommonUtil.formatTime(maxProgress));
                seekBar.setMax(maxProgress);
            }
            int previewTime = selectionManager.toTrimmedTime(currentPos);
            seekBar.setProgress(previewTime);
        } else {
            // Other modes take the length and position fresh from every start report.
            maxProgress = maxPos;
            durationView.setText(CommonUtil.formatTime(maxProgress));
            seekBar.setMax(maxProgress);
            seekBar.setProgress(currentPos);
        }

        updatePlayHint();
    }

    @Override
    public void onPlayStopped() {
        // Stopping playback always closes the screen with an OK result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Sources are tried in this order: a content or file URI with neither index nor path, a
        // playlist index, then a path. The path can also come from an existing local file in the
        // url extra when isLocal is set.
        int pos = intent.getIntExtra("positiontoplay", -1);
        musicPath = intent.getStringExtra("MusicPathName");
        boolean marketPlay = intent.getBooleanExtra("music_from_market", false);
        if (musicPath == null && intent.getBooleanExtra("isLocal", false)) {
            String urlPath = intent.getStringExtra("url");
            if (!TextUtils.isEmpty(urlPath) && new File(urlPath).exists()) {
                musicPath = urlPath;
            }
        }
        // Resetting this lets onPlayStarted size the bar again for the new source, including in
        // AudioEdit.
        maxProgress = 0;

        String launchMode = intent.getStringExtra("launch_mode");
        // A mode name that is not a PlayMode constant makes valueOf throw
        // IllegalArgumentException.
        mode = launchMode == null ? PlayMode.Normal : PlayMode.valueOf(launchMode);
        selectionManager = mode == PlayMode.AudioEdit ? new AudioCutter(musicPath) : null;

        // A content or file URI with no playlist index and no path. The query's display name
        // column, when present, replaces the last path segment as the display name. A URI that
        // cannot be read is spoken as missing and closes the screen.
        if (pos == -1 && musicPath == null && intent.getData() != null) {
            try {
                Uri uri = intent.getData();
                String fileName = uri.getLastPathSegment();
                Cursor c = getContentResolver().query(intent.getData(), null, null, null, null);
                if (c != null) {
                    int nameColumn = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (c.moveToFirst() && nameColumn >= 0) {
                        fileName = c.getString(nameColumn);
                    }
                    c.close();
                }

                Intent music_service = new Intent();
                music_service.setClass(this, MusicPlayService.class);
                ArrayList<Object> list = new ArrayList<>();
                UriItem uriItem = new UriItem(uri, fileName);
                list.add(uriItem);
                PlaybackManager.getInstance().setPlaylist(list, -1);
                music_service.putExtra("positiontoplay", 0);
                startService(music_service);
            } catch (Exception e) {
                e.printStackTrace();
                Speaker.getInstance().speak(getString(R.string.file_does_not_exist));
                finish();
            }

        } else if (pos != -1) {
            Intent music_service = new Intent();
            music_service.setClass(this, MusicPlayService.class);
            // The index is re-read with default 0, but this branch is reached only when it was
            // present, so the value is unchanged.
            pos = intent.getIntExtra("positiontoplay", 0);
            int LastPosition = intent.getIntExtra("LastPosition", 0);
            music_service.putExtra("positiontoplay", pos);
            music_service.putExtra("LastPosition", LastPosition);
            startService(music_service);
        } else if (musicPath != null) {
            // This path value opens the screen on current playback; if nothing is playing, the
            // playing flag is cleared and the screen closes.
            if ("cmd_music_view".equals(musicPath)) {
                if (PlaybackManager.getInstance().getPlayerControl() == null
                        || !PlaybackManager.getInstance().getPlayerControl().isPlaying()) {
                    LocalSongs.setPlayingFlag(this, false);
                    finish();
                }
            } else {
                Intent music_service =
                        new Intent(this, MusicPlayService.class);
                if (!marketPlay) {
                    ArrayList<Object> list = new ArrayList<>();
                    File file = new File(musicPath);
                    // A missing local file closes the screen before anything is queued or paused.
                    if (!file.exists()) {
                        finish();
                        return;
                    }

                    pauseIfNotNormal();

                    String fileName = file.getName();
                    String path = file.getAbsolutePath();
                    LocalSongItem song = new LocalSongItem(0, fileName, path, null);
                    list.add(song);
                    // Both path branches queue a single-item playlist and start the service at
                    // index 0, followed by the first-use tip; the URI branch does not show that
                    // tip.
                    PlaybackManager.getInstance().setPlaylist(list, -1L);
                } else {
                    ArrayList<Object> list = new ArrayList<>();
                    String songName = intent.getStringExtra("songname_from_market");
                    DownloadItem song = new DownloadItem(songName, musicPath);
                    list.add(song);
                    PlaybackManager.getInstance().setPlaylist(list, -1L);
                }
                music_service.putExtra("positiontoplay", 0);
                startService(music_service);
                showFirstTimeTip();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The intro is spoken on every resume, including the return from the play menu.
        Speaker.getInstance().speak(getString(R.string.music_playback_inte));
    }
}
