/*
 * Represents one local audio file as a menu entry, storing its id, display name, file path and
 * artist. The MenuItem overrides build the shown text and the spoken text from these fields. The
 * static filter lets fastjson serialize only those four fields, and the derived getters are marked
 * not to serialize.
 */
package com.elvator.music;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.elvator.common.MenuItem;
import com.elvator.music.kc.R;

import java.io.File;
import java.io.Serializable;
import java.util.regex.Pattern;

public class LocalSongItem extends MenuItem implements Serializable {
    public static final PropertyFilter filter = new PropertyFilter() {

        @Override
        public boolean apply(Object src, String propertyName, Object value) {
            // Pattern.matches must match the whole name, so exactly the four stored fields pass;
            // for example "data" passes but "description" is dropped.
            if (Pattern.matches("^id|displayName|data|actist$", propertyName)) {
                return true;
            }
            return false;
        }
    };
    private static final long serialVersionUID = 1L;
    long id;
    String displayName;
    String data;
    String actist;

    public LocalSongItem() {
    }

    public LocalSongItem(long id, String displayName, String filePath, String artist) {
        this.id = id;
        // With no display name the file name is used, e.g. "/sdcard/a/song.mp3" gives "song.mp3";
        // filePath must then be non-null.
        this.displayName = (displayName == null) ? new File(filePath).getName() : displayName;
        this.data = filePath;
        this.actist = artist;
    }

    public boolean exists() {
        File file = new File(data);
        return file.exists();
    }

    public String getActist() {
        return actist;
    }

    public String getData() {
        return data;
    }

    @Override
    @JSONField(serialize = false)
    protected String getDescription() {
        // A null artist, or any artist text containing "unknown", is shown as the localized
        // unknown-singer string.
        if ((actist == null) || actist.contains("unknown")) {
            return MusicApplication.getInstance().getString(R.string.singer_unknown);
        } else {
            return actist;
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    @JSONField(serialize = false)
    protected int getIconResourceId() {
        return com.elvator.support.R.drawable.ic_mp_song_playback;
    }

    @Override
    @JSONField(serialize = false)
    protected String getItem() {
        // Selectable items get a bracketed selected or not-selected prefix in front of the name,
        // and the spoken string repeats it.
        if (isSelectable()) {
            return "[" + MusicApplication.getInstance().getString(isSelected() ? R.string.selected : R.string.not_selected)
                    + "]" + displayName;
        }
        return displayName;
    }

    @Override
    @JSONField(serialize = false)
    protected String getSpeakString() {
        return getItem() + "," + getDescription();
    }

    public void setActist(String actist) {
        this.actist = actist;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

}
