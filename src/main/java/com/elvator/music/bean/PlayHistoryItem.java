/*
 * A menu entry for one play-history record: the record's id, type, album and item JSON, play
 * timestamp, end position and duration. The display getters are marked serialize = false, so
 * fastjson writes only the plain stored fields. For type 1 the item JSON is parsed as a
 * LocalSongItem to get the display name and the containing folder. The spoken and shown text
 * combine played percent, total duration and source folder.
 */
package com.elvator.music.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.MenuItem;
import com.elvator.common.CommonUtil;
import com.elvator.music.LocalSongItem;
import com.elvator.music.MusicApplication;
import com.elvator.music.kc.R;

import java.io.File;

public class PlayHistoryItem extends MenuItem {
    private int id;

    private int type;
    // 专辑json
    private String albumJson;

    // 播放项的json
    private String itemJson;

    // 播放时间戳
    private long time;

    // 播放结束位置
    private int position;

    // 总时长
    private int duration;

    private String key;

    public String getAlbumJson() {
        return albumJson;
    }

    @Override
    @JSONField(serialize = false)
    protected String getDescription() {
        // The source string is null for any type other than 1 and is passed into the format as-is.
        return MusicApplication.getInstance().getString(R.string.source, getSource());
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    @Override
    @JSONField(serialize = false)
    protected String getItem() {
        // Float division then truncation: position 30000 of duration 120000 gives 25. With
        // duration 0, position 0 gives NaN, which casts to 0, and any positive position gives
        // infinity, which casts to Integer.MAX_VALUE.
        int percentPlayed = (int) (position / (float) duration * 100);
        MusicApplication application = MusicApplication.getInstance();
        String text = application.getString(R.string.played, getName(), percentPlayed, CommonUtil.formatDuration(application, duration));
        // Selectable entries get a bracketed selected or not-selected label in front, e.g.
        // "[selected]" followed by the played text.
        if (isSelectable()) {
            text = "[" + application.getString(isSelected() ? R.string.selected : R.string.not_selected) + "]" + text;
        }
        return text;
    }

    public String getItemJson() {
        return itemJson;
    }

    public String getKey() {
        return key;
    }

    @JSONField(serialize = false)
    protected String getName() {
        // Only type 1 items are parsed; every other type yields null here and in getSource.
        if (type != 1) {
            return null;
        }
        return JSON.parseObject(itemJson, LocalSongItem.class).getDisplayName();
    }

    public int getPosition() {
        return position;
    }

    @JSONField(serialize = false)
    protected String getSource() {
        if (type != 1) {
            return null;
        }
        LocalSongItem localSongItem = JSON.parseObject(itemJson, LocalSongItem.class);
        File data = new File(localSongItem.getData());
        // Uses the name of the file's parent directory, e.g. a data path /sdcard/Music/a.mp3 gives
        // "Music".
        return MusicApplication.getInstance().getString(R.string.local, data.getParentFile().getName());
    }

    @Override
    @JSONField(serialize = false)
    protected String getSpeakString() {
        // The item text comes first, then the source description, joined by a comma.
        return getItem() + "," + getDescription();
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setAlbumJson(String albumJson) {
        this.albumJson = albumJson;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItemJson(String itemJson) {
        this.itemJson = itemJson;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
