/*
 * Reads the device's audio entries from the Android MediaStore and keeps the results in static
 * state shared with the rest of the app. A flat list goes in songs, filled by searchSongs and
 * loadPlaylistSongs; per-directory groups go in folders, filled by loadSongsByPath and
 * loadSongsExcludingPlaylist. Each loader records its source in currentPlaylistId, so a caller can
 * hand songs to PlaybackManager together with that source. Library queries pass through
 * buildFilter and sortOrder, which read the format, size and sort settings from MusicApplication.
 * scanDirectories should run before folders are built, because SongFolder labels folders relative
 * to the storage roots it stores.
 */
package com.elvator.music;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.elvator.common.MenuItem;
import com.elvator.common.RemoteManager;
import com.elvator.music.downloads.ScanningProgress;
import com.elvator.music.kc.R;

import java.io.File;
import java.util.ArrayList;

import shared.lib.storage.StoragePathHelper;

public class LocalSongs {

    /**
     * Flat song list; searchSongs and loadPlaylistSongs clear it before refilling, and other
     * classes read and modify it directly.
     */
    public static ArrayList<LocalSongItem> songs = new ArrayList<>();
    /**
     * Source of the current songs or folders: -1 after searchSongs, -2 after loadSongsByPath,
     * otherwise the playlist id passed to loadPlaylistSongs or loadSongsExcludingPlaylist.
     */
    public static long currentPlaylistId = -1;
    /**
     * Number of valid leading entries in scanDirs, reset and recounted by scanDirectories and read
     * by the SongFolder constructor.
     */
    private static int directoryCount = 0;
    private static File[] scanDirs = new File[16];
    /**
     * Songs grouped by parent directory; cleared and rebuilt by loadSongsByPath and
     * loadSongsExcludingPlaylist.
     */
    public static ArrayList<SongFolder> folders = new ArrayList<>();

    /**
     * search all local songs
     */
    public static int loadAllSongs(Context ctx) {
        return searchSongs(ctx, null);
    }

    /**
     * Groups into folders every library song that is not a member of playlist plid. A first query
     * collects the member audio ids; a second query excludes them with an "_id not in (...)"
     * clause whose placeholders are bound to those ids. Returns the number of rows loaded by the
     * second query.
     */
    public static int loadSongsExcludingPlaylist(Context ctx, long plid) {
        String[] projection = new String[]{
                "audio_id"};
        ContentResolver resolver = ctx.getContentResolver();
        String[] memberIds = null;
        int count = 0;
        // ContentResolver.query may return null, so each cursor here is checked before use.
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", plid), projection, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            if (count > 0) {
                memberIds = new String[count];
                cursor.moveToFirst();
                int r = 0;
                do {
                    // Selection arguments must be strings, so each long id is converted.
                    memberIds[r] = String.valueOf(cursor.getLong(0));
                    r++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // count > 0 here means memberIds was filled, so it is non-null below.
        if (count > 0) {
            StringBuilder builder = new StringBuilder();
            // One placeholder per member with commas between them: three members give "?,?,?".
            for (int i = 0; i < memberIds.length; ++i) {
                builder.append(i == memberIds.length - 1 ? "?" : "?,");
            }
            String filter = buildFilter();
            resolver = ctx.getContentResolver();
            // With no settings filter the exclusion clause stands alone, since a leading " AND"
            // would make the selection invalid.
            if (filter != null) {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media._ID}, buildFilter() +
                        " AND _id not in (" + builder + ")", memberIds, sortOrder());
            } else {
                cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                                MediaStore.Audio.Media.DATA,
                                MediaStore.Audio.Media.DISPLAY_NAME,
                                MediaStore.Audio.Media.ARTIST,
                                MediaStore.Audio.Media._ID},
                        "_id not in (" + builder + ")",
                        memberIds,
                        sortOrder());
            }
        } else {
            // An empty playlist, or a member query that returned no cursor, excludes nothing and
            // loads the whole filtered library.
            cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media._ID},
                    buildFilter(), null,
                    sortOrder());
        }
        // From here the returned count refers to the library rows, not the playlist members.
        count = 0;
        folders.clear();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getCount();
                do {
                    SongFolder folder = getFolder(cursor.getString(0));
                    // Columns follow the projection: 0 path, 1 display name, 2 artist, 3 id,
                    // passed to the constructor as (id, name, path, artist).
                    folder.addSong(new LocalSongItem(cursor.getLong(3), cursor.getString(1), cursor.getString(0), cursor.getString(2)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Recorded even though folders now holds the songs outside this playlist.
        currentPlaylistId = plid;
        return count;
    }

    /**
     * scan local songs<br/>
     * search local songs whose name contains the query
     * <br/>
     *
     * @param query Maybe Null
     * @return count of matched songs
     */
    public static int searchSongs(Context ctx, String query) {
        // Only songs is refilled here; folders keeps whatever an earlier loader put there.
        songs.clear();
        ContentResolver resolver = ctx.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media._ID},
                buildFilter(), null,
                sortOrder());
        int count = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    LocalSongItem song = new LocalSongItem(cursor.getLong(3),
                            cursor.getString(1),
                            cursor.getString(0),
                            cursor.getString(2));
                    // Matching uses String.contains on the text from getItem(), so it is
                    // case-sensitive; a null or empty query keeps every row.
                    if (!TextUtils.isEmpty(query)) {
                        if (song.getItem().contains(query)) {
                            songs.add(song);
                            count++;
                        }
                    } else {
                        count++;
                        songs.add(song);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        currentPlaylistId = -1;
        return count;
    }

    /**
     * Cuts the path at its last separator: "/sdcard/Music/a.mp3" gives "/sdcard/Music". The path
     * must contain a separator, because lastIndexOf returns -1 otherwise and substring(0, -1)
     * throws.
     */
    public static String parentPath(String songPath) {
        return songPath.substring(0, songPath.lastIndexOf(File.separator));
    }

    /**
     * Hands the file's absolute path to the ScanningProgress service in the "path" extra; the scan
     * itself runs in that service.
     */
    public static void startScan(Context ctx, File file) {
        Intent intent = new Intent(ctx, ScanningProgress.class);
        intent.putExtra("path", file.getAbsolutePath());
        ctx.startService(intent);
    }

    public static void setPlayingFlag(Context ctx, boolean playing) {
        // Any exception from the system settings write is swallowed so that the RemoteManager
        // update below still runs.
        try {
            Settings.System.putInt(ctx.getContentResolver(),
                    "DMMusicPlaying", playing ? 1 : 0);
        } catch (Exception e) {
        }
        RemoteManager.getInstance().putBoolean("DMMusicPlaying", playing);
    }

    /**
     * load local songs by path
     */
    public static int loadSongsByPath(Context ctx) {
        ContentResolver resolver = ctx.getContentResolver();
        folders.clear();
        int count = 0;
        // Sorting by the full path rather than sortOrder() makes folders appear in path order of
        // their first file, and files inside each folder come out in path order.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media._ID},
                buildFilter(), null,
                MediaStore.Audio.Media.DATA);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getCount();
                do {
                    SongFolder folder = getFolder(cursor.getString(0));
                    folder.addSong(new LocalSongItem(cursor.getLong(3),
                            cursor.getString(1),
                            cursor.getString(0),
                            cursor.getString(2)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        currentPlaylistId = -2;
        return count;
    }

    /**
     * query playlist songs with playlist id
     */
    public static int loadPlaylistSongs(Context ctx, long playlistId) {
        // Reads the playlist's members table directly and skips buildFilter, so every member is
        // listed whatever the format and size settings. The projection order differs from the
        // other queries: 0 audio id, 1 display name, 2 path, 3 artist, which lets the constructor
        // take columns 0 to 3 in turn.
        songs.clear();
        int count = 0;
        String[] projection = new String[]{
                MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST};
        ContentResolver resolver = ctx.getContentResolver();
        // The sort order is the same choice sortOrder() makes, written inline.
        Cursor cursor = resolver.query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                projection,
                null,
                null,
                MusicApplication.getInstance().isSongOrderByDisplayName() ?
                        MediaStore.Audio.Media.DISPLAY_NAME
                        : MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                count = cursor.getCount();
                cursor.moveToFirst();
                do {
                    songs.add(new LocalSongItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        currentPlaylistId = playlistId;
        return count;
    }

    /**
     * Exact match on the stored path; returns the first matching row, or null when there is none
     * or no cursor comes back.
     */
    public static LocalSongItem findSongByPath(Context ctx, String songPath) {
        LocalSongItem song = null;
        Cursor cursor = ctx.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media._ID},
                "_data=?",
                new String[]{songPath},
                sortOrder());
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                song = new LocalSongItem(cursor.getLong(3), cursor.getString(1), cursor.getString(0), cursor.getString(2));
            }
            cursor.close();
        }
        return song;
    }

    /**
     * Returns the folder whose path equals the song's parent directory, creating and appending one
     * if absent. The search runs from the end, so the most recently created folder, usually that
     * of the previous row, is checked first.
     */
    private static SongFolder getFolder(String path) {
        String parent = parentPath(path);
        for (int i = folders.size() - 1; i >= 0; --i) {
            if (parent.equals(folders.get(i).path)) {
                return folders.get(i);
            }
        }
        SongFolder folder = new SongFolder(parent);
        folders.add(folder);
        return folder;
    }

    /**
     * 列出所有外置存储
     */
    @SuppressLint("NewApi")
    public static int scanDirectories(Context context) {
        // Keeps each storage root that is a directory, reports nonzero total space and can be
        // listed (listFiles gives null for an unreadable path), then returns how many were kept.
        directoryCount = 0;
        String[] dirs = StoragePathHelper.getStoragePaths(context, false);
        if (dirs != null) {
            for (String dir : dirs) {
                File file = new File(dir);
                if (file.isDirectory()
                        && file.getTotalSpace() > 0
                        && file.listFiles() != null) {
                    scanDirs[directoryCount++] = file;
                }
            }
        }
        return directoryCount;
    }

    /**
     * Display name ascending when the setting asks for it, otherwise most recently modified first.
     */
    private static String sortOrder() {
        return MusicApplication.getInstance().isSongOrderByDisplayName() ?
                MediaStore.Audio.Media.DISPLAY_NAME
                : MediaStore.Audio.Media.DATE_MODIFIED + " DESC";
    }

    /**
     * build filter to fit the settings
     *
     * @return null or smth.
     */
    private static String buildFilter() {
        // Format setting 2 limits rows to names ending in ".mp3"; size settings 2, 3 and 4 require
        // more than 524288, 1048576 and 1572864 bytes (512 KiB, 1 MiB, 1.5 MiB), and any other
        // size setting adds no limit. Clauses are joined with " and ", so format 2 with size 3
        // gives "_display_name like '%.mp3' and _size > 1048576". Null is returned instead of an
        // empty string so callers can pass it directly as a query selection meaning no filter.
        StringBuilder where = new StringBuilder();
        int filterByFormat = MusicApplication.getInstance().getAllSongFilter();
        int filterBySize = MusicApplication.getInstance().getAllSongFilterBySize();
        if (filterByFormat == 2) {
            // query mp3 file only
            where.append("_display_name like '%.mp3'");
        }
        switch (filterBySize) {
            case 1:
                break;
            case 2:
                if (where.length() > 0) where.append(" and ");
                where.append("_size > 524288");
                break;
            case 3:
                if (where.length() > 0) where.append(" and ");
                where.append("_size > 1048576");
                break;
            case 4:
                if (where.length() > 0) where.append(" and ");
                where.append("_size > 1572864");
                break;
        }
        return where.length() > 0 ? where.toString() : null;
    }

    /**
     * 文件夹
     */
    static class SongFolder extends MenuItem {

        /**
         * Songs in the order their rows were read.
         */
        ArrayList<LocalSongItem> songs = new ArrayList<LocalSongItem>();

        /**
         * Absolute parent directory; getFolder matches songs against it.
         */
        final String path;

        /**
         * Text shown and spoken for the folder, set once in the constructor.
         */
        String label;

        /**
         * The label starts as the path, and a "/mnt/" prefix loses its first four characters, so
         * "/mnt/sdcard/Music" shows as "/sdcard/Music". If the path starts with a root stored by
         * scanDirectories, the first such root decides instead: the root itself shows as the
         * root_directory string, and "/storage/emulated/0/Music/Pop" under root
         * "/storage/emulated/0" shows as "Music/Pop".
         */
        public SongFolder(String path) {
            this.path = path;
            this.label = path;
            if (path.startsWith("/mnt/")) {
                label = path.substring(4, path.length());
            }
            for (int i = 0; i < directoryCount; ++i) {
                File scanDir = scanDirs[i];
                if (scanDir != null && path.startsWith(scanDir.getAbsolutePath())) {
                    String root = scanDir.getAbsolutePath();
                    Context ctx = MusicApplication.getInstance();
                    label = TextUtils.equals(path, root) ? ctx.getString(R.string.root_directory) : path.substring(root.length() + 1);
                    break;
                }
            }
        }

        public void addSong(LocalSongItem song) {
            songs.add(song);
        }

        @Override
        protected String getDescription() {
            // Count text from the of_songs format string, filled with this folder's song count.
            return MusicApplication.getInstance().getString(R.string.of_songs, songs.size());
        }

        @Override
        protected String getItem() {
            return label;
        }

        @Override
        protected String getSpeakString() {
            // Label and count joined by a comma for speech output.
            return getItem() + "," + getDescription();
        }
    }
}
