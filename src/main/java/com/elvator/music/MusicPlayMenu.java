/*
 * Builds the spoken operation menu for one entry of the playback queue. It reads the
 * "positiontoplay" index, fetches that entry from PlaybackManager's playlist and keeps it only
 * when it is a LocalSongItem. Otherwise it finishes the activity before any menu is shown.
 * itemListRefresher fills the top list level, and menuClickListener either acts at once (toggle
 * pause, ringtone, delete, open folder) or pushes a CommonListFragment sub-level or an input
 * dialog for speed, play mode, rereading, playlists and jumps. When a serialized PlayHistoryItem
 * arrives in the intent, the delete entry gives way to history-record entries backed by a
 * PlayHistoryDbHelper. The activity registers as the playback finish callback in onResume and
 * clears it in onDestroy, so a finished track rebuilds the top list.
 */
package com.elvator.music;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.elvator.common.CommonUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuCommand;
import com.elvator.common.MenuItem;
import com.elvator.common.Speaker;
import com.elvator.music.MusicPlayUI.PlayMode;
import com.elvator.music.PlaybackManager.PlayerControl;
import com.elvator.music.audio.MediaUtils;
import com.elvator.music.bean.PlayHistoryItem;
import com.elvator.music.kc.R;
import com.elvator.support.Fusion;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.FullScreenDialog;
import com.elvator.support.app.InputDialog;
import com.elvator.support.app.Validator;
import com.elvator.support.ui.CommonListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements PlayFinishCallback so onFinished can rebuild the top-level menu when the current
 * track ends.
 */
public class MusicPlayMenu extends MusicCommonListActivity implements PlaybackManager.PlayFinishCallback {
  /**
   * Index into PlaybackManager's playlist, read from the "positiontoplay" extra with a default of
   * 0; forwarded to MusicPlayUI by the play and audition entries.
   */
  private int positionToPlay;
  private Object playItem;
  /**
   * Set only when the queued entry is a LocalSongItem. Clip, rereading, ringtone, folder, playlist
   * and delete actions all read localSong.data or localSong.id from it.
   */
  private LocalSongItem localSong;
  /**
   * Created only when a history item arrives in the intent; an earlier helper is closed before it
   * is replaced, and onDestroy closes the last one.
   */
  private PlayHistoryDbHelper historyManager;
  /**
   * When non-null, the menu hides the plain delete entry and offers history deletion and clearing
   * instead.
   */
  private PlayHistoryItem playHistoryItem;

  /**
   * Taken from the "playUI_Enter" extra; when true, the entry that opens the playback screen is
   * left out.
   */
  private boolean enterFromPlayUI;
  /**
   * Each string id is both the label and the command id that menuClickListener switches on. The
   * order here is the display order, before fillItemList drops the entries that don't apply.
   */
  int[] menuStringIds =
      new int[] {
          R.string.multiple_speed_play,
          R.string.enter_playlist,
          R.string.open_dir,
          R.string.time_jump,
          R.string.position_jump,
          R.string.tobe_ringone_sim1,
          R.string.tobe_ringone_sim2,
          R.string.delete,
          R.string.clip,
          R.string.auto_pause,
          R.string.musicplaymode,
          R.string.ab_rereading};

  private int[] itemIds;

  /**
   * Rebuilds mItemList from scratch on each call, so it can run both when the level is built and
   * after a track finishes.
   */
  ListTouchFormActivity.ItemListSupport itemListRefresher =
      new ListTouchFormActivity.ItemListSupport() {
        @Override
        public void fillItemList() {
          // Cleared first because onFinished calls this again on an already filled list; without
          // it every entry would appear twice.
          mItemList.clear();
          PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
          SongItemWrapper wrapper = null;
          // With no player or no current item there is no toggle entry, and wrapper stays null so
          // the time and position jumps are skipped below.
          if (player != null) {
            wrapper = player.getCurrentItem();
            if (wrapper != null) {
              // The first line of the toggle entry shows the action that a click would take, and
              // the third shows the current song name; the click handler swaps the text in place.
              mItemList.add(
                  new MenuCommand(
                      R.string.switch_playstate,
                      player.isPlaying()
                          ? getString(R.string.pause_1)
                          : getString(R.string.continue_to_play),
                      wrapper.getName()));
            }
          }

          for (int strId : itemIds) {
            String desc = getString(strId);
            MenuCommand item = new MenuCommand(strId, desc);

            // A continue skips mItemList.add, which removes the entry; a break keeps it.
            switch (strId) {
              case R.string.musicplaymode:
                {
                  // The stored mode is 1 to 4, with 1 as the default when nothing is saved; these
                  // match the ids offered by the play-mode sub-list. Any other value leaves cmdDes
                  // as the constructor set it.
                  int mode =
                      MusicApplication.getInstance()
                          .getPrefInt("music_play_mode", 1);
                  switch (mode) {
                    case 1:
                      desc = getString(R.string.allloop);
                      item.cmdDes = desc;
                      break;
                    case 2:
                      desc = getString(R.string.alllooprandom);
                      item.cmdDes = desc;
                      break;
                    case 3:
                      desc = getString(R.string.singleloop);
                      item.cmdDes = desc;
                      break;
                    case 4:
                      desc = getString(R.string.singlesong);
                      item.cmdDes = desc;
                      break;
                  }
                  break;
                }
              case R.string.time_jump:
                if (wrapper == null) {
                  continue;
                }
                break;
              case R.string.position_jump:
                if (wrapper == null) {
                  continue;
                }
                break;
              case R.string.multiple_speed_play:
                // Speed control needs API 23 (Android M) or later, so older devices never see the
                // entry.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                  continue;
                }
                int playSpeed = MusicApplication.getInstance().getPlaySpeed();
                // The stored speed is a PlaySpeed ordinal, the same index showSpeedSelector saves,
                // so it must lie within PlaySpeed.values().
                desc = PlaySpeed.values()[playSpeed].getLabel();
                item.cmdDes = desc;
                break;
              case R.string.clip:
                // The clip entry is shown only when MediaUtils finds an audio track in the song's
                // file.
                if (!MediaUtils.hasAudioTrack(localSong.data)) {
                  continue;
                }
                break;
              case R.string.auto_pause:
                int autoSleep = MusicApplication.getInstance().getAutoSleep();
                // The stored value is an index into AUTO_SLEEP_LABELS, the same list
                // timerClickListener stores indexes from.
                desc = getString(MusicPlayService.AUTO_SLEEP_LABELS[autoSleep]);
                item.cmdDes = desc;
                break;
              case R.string.delete:
                // In history mode the plain delete entry is dropped; the history entries added
                // after the loop take its place.
                if (playHistoryItem != null) {
                  continue;
                }
                break;
            }
            mItemList.add(item);
          }

          // These history entries appear after all the regular ones. Deleting with the file is
          // offered only when there is a local song to delete.
          if (playHistoryItem != null) {
            mItemList.add(
                new MenuCommand(R.string.playhistory_delete, getString(R.string.playhistory_delete)));
            if (localSong != null) {
              mItemList.add(
                  new MenuCommand(
                      R.string.playhistory_delete_with_file,
                      getString(R.string.playhistory_delete_with_file)));
            }
            mItemList.add(
                new MenuCommand(
                    R.string.playhistory_clear, getString(R.string.playhistory_clear)));
          }
          // wrapper is non-null only when player was non-null, so the short-circuit keeps
          // player.isPlaying() from being reached with a null player.
          if (!enterFromPlayUI && wrapper != null && player.isPlaying()) {
            mItemList.add(
                new MenuCommand(R.string.musicui, getString(R.string.enter_the_playback)));
          }
        }
      };

  /**
   * Dispatches on the command id of the clicked row; mItemList positions follow the order
   * fillItemList built.
   */
  AdapterView.OnItemClickListener menuClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          CommonListFragment fragment;
          MenuCommand cmd = (MenuCommand) mItemList.get(position);
          Intent intent;
          switch (cmd.cmdStrId) {
            case R.string.time_jump:
              showTimeJump();
              break;

            case R.string.position_jump:
              showLocationJump();
              break;

            case R.string.enter_playlist:
              showPlaylistPicker();
              break;

            case R.string.clip:
              MusicPlayUI.launch(MusicPlayMenu.this, PlayMode.AudioEdit, localSong.data);
              break;

            case R.string.page_jump:
              setResult(RESULT_OK);
              finish();
              break;

            case R.string.multiple_speed_play:
              showSpeedSelector();
              break;

            case R.string.ab_rereading:
              // Ids 0 and 1 here are local to this sub-list and are not string ids; 0 picks
              // automatic rereading and anything else picks manual.
              fragment =
                  new CommonListFragment(MusicPlayMenu.this) {
                    @Override
                    public void fillListView(List<MenuItem> items) {
                      items.add(new MenuCommand(0, getString(R.string.autorecover)));
                      items.add(new MenuCommand(1, getString(R.string.manual_reread)));
                    }

                    @Override
                    public String getPromptText() {
                      return getString(R.string.ab_reread_mode_sele);
                    }

                    @Override
                    public void onCmdItemClicked(MenuCommand item) {
                      PlayMode mode;
                      if (item.cmdStrId == 0) {
                        mode = PlayMode.AutoRereading;
                      } else {
                        mode = PlayMode.ManualRereading;
                      }
                      MusicPlayUI.launch(MusicPlayMenu.this, mode, localSong.data);
                    }
                  };
              enter(fragment);
              break;

            case R.string.musicplaymode:
              // The ids 1 to 4 are stored as the play mode as they stand, so they must stay in
              // line with the labels fillItemList picks.
              fragment =
                  new CommonListFragment(MusicPlayMenu.this) {
                    @Override
                    public void fillListView(List<MenuItem> items) {
                      items.add(
                          new MenuCommand(1, getString(R.string.allloop)));
                      items.add(
                          new MenuCommand(
                              2, getString(R.string.alllooprandom)));
                      items.add(
                          new MenuCommand(
                              3, getString(R.string.singleloop)));
                      items.add(
                          new MenuCommand(
                              4, getString(R.string.singlesong)));
                    }

                    @Override
                    public String getPromptText() {
                      return getString(R.string.play_mode_selection);
                    }

                    @Override
                    public void onCmdItemClicked(MenuCommand item) {
                      int mode = item.cmdStrId;
                      MusicApplication.getInstance().putInt("music_play_mode", mode);
                      Fusion.syncForceTTS(getString(R.string.set_successfully));
                      // Returns to the previous level after saving instead of closing the
                      // activity.
                      mActivity.back();
                    }
                  };
              enter(fragment);
              break;

            case R.string.tobe_ringone_sim1:
              // The argument is the SIM slot index, 0 for the first card and 1 for the second.
              setAsRingtone(0);
              break;

            case R.string.tobe_ringone_sim2:
              setAsRingtone(1);
              break;

            case R.string.switch_playstate:
              PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
              if (player != null) {
                // togglePause returns the new playing state. The row's text is changed in place
                // and the adapter notified, which avoids rebuilding the whole list.
                boolean playing = player.togglePause();
                MenuCommand command = (MenuCommand) mItemList.get(position);
                command.cmdStr =
                    playing ? getString(R.string.pause_1) : getString(R.string.continue_to_play);
                mListAdapter.notifyDataSetChanged();
              }
              break;

            case R.string.open_dir:
              try {
                // An explicit intent to another package; if that app isn't installed,
                // startActivity throws ActivityNotFoundException, which is caught here and spoken
                // as a prompt to install it.
                Intent openDirIntent = new Intent("com.elvator.filemanager.action.opendir");
                openDirIntent.setPackage("com.elvator.toolbox.kc");
                openDirIntent.putExtra("path", localSong.data);
                startActivity(openDirIntent);
              } catch (Exception e) {
                Fusion.syncTTS(getString(R.string.please_install_toolbox));
              }
              break;

            case R.string.musicui:
              intent = new Intent(MusicPlayMenu.this, MusicPlayUI.class);
              startActivity(intent);
              break;

            case R.string.play:
            case R.string.audition:
              // Reports a statistics event before opening the player at positionToPlay.
              app.stats.event.StatEvents.report(MusicPlayMenu.this, "Music_23");
              intent = new Intent(MusicPlayMenu.this, MusicPlayUI.class);
              intent.putExtra("positiontoplay", positionToPlay);
              startActivity(intent);
              break;

            case R.string.delete:
              // deleteSong runs only after the user confirms in the dialog.
              ConfirmDialog.open(
                  MusicPlayMenu.this,
                  getString(R.string.del_song_w),
                  new FullScreenDialog.onResultListener() {
                    @Override
                    public void onResult(boolean ok) {
                      if (ok) {
                        deleteSong();
                      }
                    }
                  });
              break;

            case R.string.playhistory_delete:
              deletePlayHistoryItem();
              break;

            case R.string.playhistory_delete_with_file:
              deletePlayHistoryItemWithFile();
              break;

              case R.string.playhistory_clear:
              clearPlayHistory();
              break;

            case R.string.auto_pause:
              // Opens a sub-level listing the auto-sleep labels; the index of the clicked row
              // becomes the stored auto-sleep setting in timerClickListener.
              ListTouchFormActivity.ListLevel listForm =
                  new ListTouchFormActivity.ListLevel(MusicPlayService.AUTO_SLEEP_LABELS, timerClickListener, null, null);
              listForm.setStrings(getString(R.string.auto_sleep_time_w), getString(R.string.auto_sleep_time_w));
              notifyNewLevelEnter(MusicPlayMenu.this, listForm);
              break;
          }
        }
      };

  /**
   * The clicked index is the auto-sleep setting itself, the same index fillItemList uses to look
   * up the label.
   */
  AdapterView.OnItemClickListener timerClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
          // The index is stored first, so a playing track's timer restarts with the new setting
          // before the activity closes.
          MusicApplication.getInstance().setAutoSleep(index);
          if (PlaybackManager.getInstance().getPlayerControl() != null
              && PlaybackManager.getInstance().getPlayerControl().isPlaying()) {
            PlaybackManager.getInstance().getPlayerControl().restartSleepTimer();
          }
          // Speaks the confirmation, then closes the whole menu, not just this sub-level.
          Speaker.getInstance().speakForce(getString(R.string.timed_off_setting_s));
          finish();
        }
      };

  /**
   * Turns typed text into milliseconds, or returns -1 when it can't be read. Numbers may be split
   * by any non-digit: one number means minutes, two mean minutes and seconds, and three mean
   * hours, minutes and seconds. Examples: "5" gives 300000, "1:05" gives 65000 and "1.2.3" gives
   * 3723000.
   */
  private int parseTimeToMillis(String str) {
    // Splitting on single non-digits leaves empty strings for leading or repeated separators, so
    // ":1::05" yields "", "1", "", "05". The loop below keeps only the two numbers.
    String[] timeStr = str.split("\\D");
    List<String> parts = new ArrayList<>();
    for (int i = 0; i < timeStr.length; i++) {
      String time = timeStr[i];
      if (!TextUtils.isEmpty(time)) {
        parts.add(time);
      }
    }
    // A bare run of exactly four or six digits is read as mmss or hhmmss. For example, "0130"
    // becomes 01 and 30, which gives 90000, and "010203" gives 3723000. Five digits such as
    // "12345" don't match and stay one part, read as minutes. isDigitsOnly checks the whole input,
    // so " 0130" with a space is still minutes.
    if (parts.size() == 1 && TextUtils.isDigitsOnly(str)) {
      Matcher matcher = Pattern.compile("^(\\d{2})?(\\d{2})(\\d{2})$").matcher(str);
      if (matcher.matches()) {
        parts.clear();
        String hoursPart = matcher.group(1);
        if (!TextUtils.isEmpty(hoursPart)) {
          parts.add(hoursPart);
        }
        parts.add(matcher.group(2));
        parts.add(matcher.group(3));
      }
    }
    // Four or more parts, or none at all, fall to the default and return -1, which the time-jump
    // validator reports as a format error.
    switch (parts.size()) {
      case 2:
        return 1000
            * ((Integer.parseInt(parts.get(0)) * 60)
                + Integer.parseInt(parts.get(1)));
      case 3:
        return 1000
            * (((Integer.parseInt(parts.get(0)) * 60)
                    + Integer.parseInt(parts.get(1)))
                * 60
            + Integer.parseInt(parts.get(2)));
      case 1:
        return 60000 * Integer.parseInt(parts.get(0));
      default:
        return -1;
    }
  }

  /**
   * Builds a spoken time label from milliseconds using resource strings. Hours are shown only when
   * above zero, minutes are padded with the zero string only after an hour, and seconds are always
   * padded below 10. For example, 3723000 gives 1 with the hours string, then the zero string and
   * 2 with the min string, then the zero string and 3 with the seconds string.
   */
  private String formatTime(int millis) {
    String label = "";
    int hour = millis / 3600000;
    if (hour > 0) {
      label = hour + getString(com.elvator.support.R.string.hours);
    }
    int leftMillis = millis - (3600000 * hour);
    int min = leftMillis / 60000;
    if (min < 10 && hour > 0) {
      label += getString(com.elvator.support.R.string.zero);
    }
    label += min + getString(com.elvator.support.R.string.min);
    leftMillis -= 60000 * min;
    int second = leftMillis / 1000;
    // A leftover of 450 ms or more picks the time5_seconds string instead of the seconds string.
    // Whole-second inputs, such as the offsets from showLocationJump, always take seconds.
    boolean hasHalfSecond = millis % 1000 >= 450;
    if (second < 10) {
      label += getString(com.elvator.support.R.string.zero) + second;
      label += hasHalfSecond ? getString(R.string.time5_seconds) : getString(com.elvator.support.R.string.seconds);
    } else {
      label += second;
      label += hasHalfSecond ? getString(R.string.time5_seconds) : getString(com.elvator.support.R.string.seconds);
    }
    return label;
  }

  /**
   * Starts the menu for a playlist index. The caller gets RESULT_OK, with "deleted" set to true,
   * after a successful delete.
   */
  public static void startForResult(Activity act, int position, int requestCode) {
    Intent intent = new Intent(act, MusicPlayMenu.class);
    intent.putExtra("positiontoplay", position);
    act.startActivityForResult(intent, requestCode);
  }

  /**
   * Serializes the history item to JSON with fastjson into a string extra that initMenu parses
   * back, which switches the menu into history mode.
   */
  public static void startWithHistory(Activity act, int position, PlayHistoryItem historyItem) {
    Intent intent = new Intent(act, MusicPlayMenu.class);
    intent.putExtra("positiontoplay", position);
    intent.putExtra("playHistoryItem", JSON.toJSONString(historyItem));
    act.startActivity(intent);
  }

  /**
   * Sets the song as ringtone through CommonUtil, printing and ignoring any exception, then
   * broadcasts the path and slot. It speaks success and finishes no matter how the first call
   * ended, and does nothing at all when localSong is null.
   */
  private void setAsRingtone(int simSlot) {
    if (localSong != null) {
      try {
        CommonUtil.setRingtone(this, localSong.data, RingtoneManager.TYPE_RINGTONE, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
      intent.putExtra("so", "setActualRingtoneUriBySubId");
      intent.putExtra("slotId", simSlot);
      intent.putExtra("path", localSong.data);
      sendBroadcast(intent);
      Speaker.getInstance().speakForce(getString(com.elvator.support.R.string.phone_ringtone_set));
      finish();
    }
  }

  @Override
  public void onFinished() {
    // The finish callback can come from outside the UI thread, so the list update is posted to it.
    // It runs only when mCurrentLevel is 1 and is skipped at any other level.
    if (mCurrentLevel == 1) {
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          itemListRefresher.fillItemList();
          mListAdapter.notifyDataSetChanged();
        }
      });
    }
  }

  @Override
  public void onBackPressed() {
    // Above level 1, back returns to the previous menu level; at the top it closes the activity.
    if (mCurrentLevel > 1) {
      notifyBackToPreviousLevel(MusicPlayMenu.this);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    initMenu();
  }

  @Override
  protected void onDestroy() {
    if (historyManager != null) {
      historyManager.close();
    }
    // Clears the callback so PlaybackManager stops calling into an activity that is being
    // destroyed.
    PlaybackManager.getInstance().setFinishCallback(null);
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent must come before initMenu, because loadPlayItem and initMenu read their extras
    // from getIntent(). The level counter is reset so the rebuilt menu starts fresh.
    setIntent(intent);
    mCurrentLevel = 0;
    initMenu();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Re-registers on every resume; onFinished then refreshes the visible top-level list.
    PlaybackManager.getInstance().setFinishCallback(this);
  }

  private void handleRightFling() {
    MusicHelper.consume(null);
  }

  /**
   * Removes the file first. Only when that succeeds does it delete the MediaStore row matched by
   * the _data path and release the player if the queued song has the same path. Exceptions are
   * swallowed, so one thrown after the file is gone still leaves success true and success is
   * reported.
   */
  private void deleteSong() {
    boolean success = false;
    try {
      File file = new File(this.localSong.data);
      success = file.delete();
      if (success) {
        this.getContentResolver()
                .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] {this.localSong.data});
        PlayerControl player = PlaybackManager.getInstance().getPlayerControl();
        LocalSongItem queuedSong = player.getCurrentItem().getLocalSong();
        if (TextUtils.equals(this.localSong.data, queuedSong.data)) {
          player.release();
        }
      }
    } catch (Exception e) {
    }

    // The "deleted" extra tells a caller started through startForResult that the song is gone.
    if (success) {
      Fusion.syncForceTTS(getString(R.string.deleted_successfull));
      Intent intent = new Intent();
      intent.putExtra("deleted", true);
      setResult(RESULT_OK, intent);
      finish();
    } else {
      Fusion.syncTTS(getString(R.string.failed_to_delete_p));
    }
  }

  /**
   * Lists a "new playlist" entry followed by every MediaStore playlist, whose row _ID serves as
   * the command id; choosing one adds localSong as a member.
   */
  private void showPlaylistPicker() {
    Fusion.syncForceTTS(getString(R.string.please_select_playl));
    CommonListFragment fragment =
            new CommonListFragment(this) {
              @Override
              public void fillListView(List<MenuItem> items) {
                items.add(new MenuCommand(LIST_ITEM_ADD, getString(R.string.newplaylist)));
                String[] col = new String[] {Playlists._ID, Playlists.NAME};
                Cursor cur =
                           getContentResolver()
                                   .query(Playlists.EXTERNAL_CONTENT_URI, col, null, null, null);
                // Since the count is above zero, moveToFirst succeeds, and the do-while reads
                // every row, the first one included.
                if (cur != null && cur.getCount() > 0) {
                  cur.moveToFirst();
                  do {
                    items.add(new MenuCommand(cur.getInt(0), cur.getString(1)));
                  } while (cur.moveToNext());
                }
                if (cur != null) {
                  cur.close();
                }
              }

              @Override
              public String getPromptText() {
                return getString(R.string.playlist_selection);
              }

              @Override
              public void onCmdItemClicked(MenuCommand item) {
                int cmdId = item.cmdStrId;
                // Any id other than LIST_ITEM_ADD is a playlist _ID and is turned into that
                // playlist's members URI on the external volume.
                if (cmdId != LIST_ITEM_ADD) {
                  Uri uri = Playlists.Members.getContentUri("external", cmdId);
                  addToPlaylist(uri);
                } else {
                  InputDialog.openInput(
                          mActivity,
                          getString(R.string.please_enter_playli),
                          null,
                          InputType.TYPE_CLASS_TEXT,
                          InputDialog.DefaultValidator,
                          new InputDialog.IInputHandler() {
                            @Override
                            public void onInput(String text) {
                              // An existing playlist with exactly this name stops creation. The
                              // finally block closes the cursor even on the early return.
                              Cursor cur =
                                      getContentResolver()
                                              .query(Playlists.EXTERNAL_CONTENT_URI, null, "name = ?",
                                                      new String[] {text}, null);
                              if (cur != null) {
                                try {
                                  if (cur.getCount() > 0) {
                                    // already exist
                                    Speaker.getInstance().speak(getString(R.string.playlist_already_ex));
                                    return;
                                  }
                                } finally {
                                  cur.close();
                                }
                              }

                              ContentValues values = new ContentValues();
                              values.put(Playlists.NAME, text);
                              // insert returns null when creation fails; otherwise the new row's
                              // id, parsed from the returned URI, gives the members URI the song
                              // is added to.
                              Uri newplaylist =
                                      getContentResolver().insert(Playlists.EXTERNAL_CONTENT_URI, values);
                              if (newplaylist == null) {
                                Fusion.syncTTS(getString(R.string.playlist_creation_f));
                              } else {
                                addToPlaylist(Playlists.Members.getContentUri("external", android.content.ContentUris.parseId(newplaylist)));
                              }
                            }
                          });
                }
              }

              // Appends the song after the current members. play_order is the count of members
              // plus one, so a playlist with 3 songs gets order 4. It returns false without
              // inserting when the song is already there or the count query returns null.
              private boolean addToPlaylist(Uri uri) {
                if (this.isAlreadyInPlaylist(uri)) {
                  Speaker.getInstance().speak(getString(R.string.song_already_in_pla));
                  return false;
                }
                Cursor cur =
                        getContentResolver().query(uri, new String[] {"count(*)"}, null, null, null);
                if (cur == null) {
                  Speaker.getInstance().speakForce(getString(R.string.add_failed));
                  return false;
                }
                cur.moveToFirst();
                int size = cur.getInt(0);
                cur.close();
                ContentValues values = new ContentValues();
                values.put("play_order", size + 1);
                values.put("audio_id", localSong.id);
                getContentResolver().insert(uri, values);
                Speaker.getInstance().speakForce(getString(R.string.added_successfully));
                mActivity.back();
                return true;
              }

              // The selection matches the member's audio id against localSong.id; any row found
              // means the song is already in the playlist.
              private boolean isAlreadyInPlaylist(Uri uri) {
                Cursor cursor =
                        getContentResolver()
                                .query(uri, null, MediaStore.Audio.Playlists.Members.AUDIO_ID + " = " + localSong.id, null, null);
                if (cursor != null) {
                  try {
                    return (cursor.getCount() > 0);
                  } finally {
                    cursor.close();
                  }
                }
                return false;
              }
            };

    enter(fragment);
  }

  /**
   * Offers every PlaySpeed value by its label, with the ordinal as the command id.
   */
  private void showSpeedSelector() {
    CommonListFragment fragment =
        new CommonListFragment(this) {
          @Override
          public void fillListView(List<MenuItem> items) {
            PlaySpeed[] speeds = PlaySpeed.values();
            for (int i = 0; i < speeds.length; i++) {
              items.add(new MenuCommand(i, speeds[i].getLabel()));
            }
          }

          @Override
          public String getPromptText() {
            return getString(R.string.multiple_selection);
          }

          @Override
          public void onCmdItemClicked(MenuCommand item) {
            // Item ids are PlaySpeed ordinals. The player reloads the song at its position so the
            // new speed applies at once.
            int itemIndex = item.cmdStrId;
            MusicApplication.getInstance().setPlaySpeed(itemIndex);
            Fusion.syncForceTTS(getString(R.string.set_successfully_1));
            if (PlaybackManager.getInstance().getPlayerControl() != null) {
              PlaybackManager.getInstance().getPlayerControl().applySpeed();
            }
            // Finishes the whole menu once the speed is applied.
            finish();
          }
        };

    enter(fragment);
  }

  private void loadPlayItem() {
    // Without the extra, the first queue entry (index 0) is used.
    positionToPlay = getIntent().getIntExtra("positiontoplay", 0);
    playItem = PlaybackManager.getInstance().getPlaylist().get(positionToPlay);
    // A null entry or one that isn't a LocalSongItem ends the activity. initMenu checks
    // isFinishing right after this and stops.
    if (playItem == null) {
      finish();
      return;
    } else if (playItem instanceof LocalSongItem) {
      localSong = (LocalSongItem) playItem;
    } else {
      finish();
    }
  }

  /**
   * Loads the queued item, then builds and pushes the top list level. Nothing after the
   * isFinishing check runs for an entry that was rejected.
   */
  private void initMenu() {
    handleRightFling();
    loadPlayItem();
    if (isFinishing()) {
      return;
    }
    PlaybackManager.getInstance().notifySongChanged(null);
    this.enterFromPlayUI = getIntent().getBooleanExtra("playUI_Enter", false);
    itemIds = menuStringIds;
    // A non-empty history extra switches on history mode and opens a fresh history helper; the
    // menu entries that use historyManager appear only in that mode.
    String playHistoryItemString = getIntent().getStringExtra("playHistoryItem");
    if (!TextUtils.isEmpty(playHistoryItemString)) {
      playHistoryItem = JSON.parseObject(playHistoryItemString, PlayHistoryItem.class);
      if (historyManager != null) {
        historyManager.close();
      }
      historyManager = new PlayHistoryDbHelper(this);
    }
    ListTouchFormActivity.ListLevel listForm =
        new ListTouchFormActivity.ListLevel(null, menuClickListener, itemListRefresher, itemListRefresher);
    listForm.setStrings(getString(R.string.musicoperateview), getString(R.string.musicoperateview));
    notifyNewLevelEnter(this, listForm);
  }

  /**
   * Wipes all history records after confirmation, then closes the menu.
   */
  private void clearPlayHistory() {
    ConfirmDialog.open(
            this,
            getString(R.string.are_you_sure_you_wa_11),
            new FullScreenDialog.onResultListener() {
              @Override
              public void onResult(boolean ok) {
                if (ok) {
                  historyManager.clearRecords();
                  Fusion.syncForceTTS(getString(R.string.empty_successfully));
                  finish();
                }
              }
            });
  }

  /**
   * Deletes only this record, by its id, after confirmation; the song file stays.
   */
  private void deletePlayHistoryItem() {
    ConfirmDialog.open(
            this,
            getString(R.string.del_play_records_w),
            new FullScreenDialog.onResultListener() {
              @Override
              public void onResult(boolean ok) {
                if (ok) {
                  historyManager.deleteRecord(playHistoryItem.getId());
                  Fusion.syncForceTTS(getString(R.string.deleted_successfull));
                  finish();
                }
              }
            });
  }

  /**
   * Deletes the record first, then the file. deleteSong finishes the activity itself on success,
   * and the finish that follows also covers a failed file delete.
   */
  private void deletePlayHistoryItemWithFile() {
    ConfirmDialog.open(
            this,
            getString(R.string.del_playrecord_and_file_w),
            new FullScreenDialog.onResultListener() {
              @Override
              public void onResult(boolean ok) {
                if (ok) {
                  historyManager.deleteRecord(playHistoryItem.getId());
                  deleteSong();
                  finish();
                }
              }
            });
  }

  /**
   * Offers fixed offsets spaced by the stored jump interval, plus an entry to change that
   * interval. It does nothing when there is no player or the duration is 0.
   */
  private void showLocationJump() {
    final PlayerControl control = PlaybackManager.getInstance().getPlayerControl();
    if (control == null) {
      return;
    }

    final int duration = control.getDuration();
    if (duration == 0) {
      return;
    }

    CommonListFragment fragment =
        new CommonListFragment(this) {
          @Override
          public void fillListView(List<MenuItem> items) {
            // Row -1 shows the current interval and opens the interval editor; every other row's
            // id is an offset in seconds.
            int defaultJumpInterval = MusicApplication.getInstance().getPlayerJumpInterval();
            items.add(
                new MenuCommand(
                    -1,
                    getString(R.string.jump_spacing),
                    defaultJumpInterval + getString(com.elvator.support.R.string.seconds)));

            // Lists every multiple of the jump interval that lies strictly before the end of the
            // track. With a 95000 ms duration and a 30 s interval, the entries are 30, 60 and 90
            // s, and 120 stops the loop. Each entry's id is its offset in seconds. An interval of
            // 0 lists no offsets.
            int previousOffset = 0;
            while (true) {
              int  offsetSeconds = previousOffset + defaultJumpInterval;
              if (duration / 1000 <= offsetSeconds || defaultJumpInterval <= 0) {
                return;
              }
              String title = formatTime(offsetSeconds * 1000);
              items.add(new MenuCommand(offsetSeconds, title));
              previousOffset = offsetSeconds;
            }
          }

          @Override
          public String getPromptText() {
            return getString(R.string.location_jump_scree);
          }

          @Override
          public void onCmdItemClicked(MenuCommand item) {
            int cmdId = item.cmdStrId;
            // The input dialog is prefilled with the current interval; after saving,
            // refreshFragment rebuilds the offset list with the new spacing.
            if (cmdId == -1) {
              InputDialog.openInput(
                      mActivity,
                      getString(R.string.please_enter_jump_s),
                      null,
                      String.valueOf(MusicApplication.getInstance().getPlayerJumpInterval()),
                      InputType.TYPE_CLASS_PHONE,
                      InputDialog.DefaultValidator,
                      new InputDialog.IInputHandler() {

                        @Override
                        public void onInput(String text) {
                          int interval = Integer.valueOf(text);
                          MusicApplication.getInstance().setPlayerJumpInterval(interval);
                          Fusion.syncForceTTS(getString(R.string.set_successfully));
                          refreshFragment();
                        }
                      });
            } else {
              // Offsets are in seconds and seekTo takes milliseconds. Playback resumes after the
              // jump if it was paused.
              control.seekTo(cmdId * 1000);
              Fusion.syncForceTTS(getString(R.string.jump_successfully));
              if (!control.isPlaying()) {
                control.togglePause();
              }
            }
          }
        };
    enter(fragment);
  }

  /** 时间 hh:nn:ss */
  private void showTimeJump() {
    final PlayerControl control = PlaybackManager.getInstance().getPlayerControl();
    if (control == null) {
      return;
    }
    // A duration of 0 leaves no range to check input against, so the jump is not offered.
    final int duration = control.getDuration();
    if (duration == 0) {
      return;
    }

    // The prompt ends with the track's total length, the upper bound that the validator enforces.
    String prompt = getString(R.string.please_enter_the_ti) + CommonUtil.formatDuration(this, duration);
    InputDialog.openInput(
            this,
            prompt,
            null,
            null,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            true,
            new Validator() {
              @Override
              public String getLimitString() {
                return getString(R.string.input_cannot_be_emp);
              }

              @Override
              public int getMaxLength() {
                return -1;
              }

              @Override
              public boolean isMultiLine() {
                return false;
              }

              // Returns an error message or null to accept the input. Empty text, text that
              // parseTimeToMillis can't read (it returns -1), and any time at or past the end are
              // rejected; with a 200000 ms track, "3:20" gives 200000 and is refused.
              @Override
              public String isValid(String text) {
                if (Fusion.isEmpty(text)) {
                  return getString(R.string.input_cannot_be_emp);
                }

                int inputDuration = parseTimeToMillis(text);
                if (inputDuration == -1) {
                  return getString(R.string.input_format_error);
                }

                if (inputDuration >= duration) {
                  return getString(R.string.input_exceeds_total);
                }
                return null;
              }
            },
            new InputDialog.IInputHandler() {

              @Override
              public void onInput(String text) {
                // The text passed validation, so it is parsed again here to get the millisecond
                // target; playback resumes after the seek if it was paused.
                int inputDuration = parseTimeToMillis(text);
                control.seekTo(inputDuration);
                Fusion.syncForceTTS(getString(R.string.jump_successfully));
                if (!control.isPlaying()) {
                  control.togglePause();
                }
              }
            });
  }
}
