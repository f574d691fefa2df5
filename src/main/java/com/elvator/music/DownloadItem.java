package com.elvator.music;

/**
 * A playlist entry for a song opened by path or URL from another app (such as a market), rather
 * than from the media store.
 */
public class DownloadItem {
    private final String songName;
    private final String path;

    /**
     * Both values are kept as given; neither is checked.
     */
    public DownloadItem(String songName, String path) {
        this.songName = songName;
        this.path = path;
    }

    /** The path or URL the song plays from. */
    public String getSourceName() {
        // Returns the path, not the song name.
        return path;
    }

    public String getName() {
        return songName;
    }
}
