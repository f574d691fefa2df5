/*
 * Stand-in for the device's media store (authority "media"): a small SQLite provider that serves
 * what the app asks of MediaStore.Audio.Media, MediaStore.Audio.Playlists and
 * MediaStore.Audio.Playlists.Members on the "external" volume. It is not in the manifest: the
 * start and the tests register it with Robolectric.setupContentProvider(MediaStoreProvider.class,
 * "media") and fill it with addAudioFile.
 */
package com.elvator.stubs.media;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Media store over three tables: audio (one row per file), playlists, and members (audio_id,
 * playlist_id, play_order). Members are read through a view joined with audio, so a playlist's
 * member rows also carry the audio columns (_data, _display_name, artist, duration, ...).
 * Deleting an audio row or a playlist also drops its member rows.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int PLAYLISTS = 3;
    private static final int PLAYLIST_ID = 4;
    private static final int MEMBERS = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "external/audio/media", AUDIO);
        MATCHER.addURI("media", "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "external/audio/playlists/#/members", MEMBERS);
    }

    /** Audio columns after _id; the members view repeats them by name. */
    private static final String AUDIO_COLUMNS = "_data TEXT, _display_name TEXT, title TEXT,"
            + " artist TEXT, album TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
            + " date_added INTEGER, date_modified INTEGER, is_music INTEGER";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + AUDIO_COLUMNS + ")");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " name TEXT, _data TEXT,"
                        + " date_added INTEGER DEFAULT (strftime('%s','now')),"
                        + " date_modified INTEGER DEFAULT (strftime('%s','now')))");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " audio_id INTEGER NOT NULL, playlist_id INTEGER NOT NULL,"
                        + " play_order INTEGER)");
                db.execSQL("CREATE VIEW members_view AS SELECT m._id AS _id, audio_id,"
                        + " playlist_id, play_order, "
                        + AUDIO_COLUMNS.replaceAll(" (TEXT|INTEGER)", "")
                        + " FROM members m JOIN audio a ON a._id = m.audio_id");
                db.execSQL("CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                        + " DELETE FROM members WHERE audio_id = old._id; END");
                db.execSQL("CREATE TRIGGER playlists_cleanup AFTER DELETE ON playlists BEGIN"
                        + " DELETE FROM members WHERE playlist_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String[] t = target(uri, true);
        return helper.getReadableDatabase().query(t[0], projection, where(t, selection),
                args(t, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match != AUDIO && match != PLAYLISTS && match != MEMBERS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        String[] t = target(uri, false);
        ContentValues row = new ContentValues(values);
        if (match == MEMBERS) {
            row.put("playlist_id", Long.parseLong(t[2]));
        }
        long id = helper.getWritableDatabase().insert(t[0], null, row);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri, false);
        return helper.getWritableDatabase().update(t[0], values, where(t, selection),
                args(t, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri, false);
        return helper.getWritableDatabase().delete(t[0], where(t, selection),
                args(t, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub; the device's media store answers with a MIME type for these
        // uris, such as vnd.android.cursor.dir/audio for the audio list.
        return null;
    }

    /**
     * The table, fixed condition and its argument a uri stands for, e.g. members of playlist 7
     * are {"members", "playlist_id=?", "7"}; reads of members go through members_view.
     */
    private static String[] target(Uri uri, boolean read) {
        String id = uri.getPathSegments().size() > 3 ? uri.getPathSegments().get(3) : null;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return new String[]{"audio", null, null};
            case AUDIO_ID:
                return new String[]{"audio", "_id=?", id};
            case PLAYLISTS:
                return new String[]{"playlists", null, null};
            case PLAYLIST_ID:
                return new String[]{"playlists", "_id=?", id};
            case MEMBERS:
                return new String[]{read ? "members_view" : "members", "playlist_id=?", id};
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private static String where(String[] target, String selection) {
        if (target[1] == null) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? target[1] : target[1] + " AND (" + selection + ")";
    }

    /** The fixed argument comes first, as its "?" leads the combined where clause. */
    private static String[] args(String[] target, String[] selectionArgs) {
        if (target[1] == null) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] all = new String[n + 1];
        all[0] = target[2];
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, all, 1, n);
        }
        return all;
    }

    /**
     * Adds one audio row for a real file, as the device's media scanner would: title is the name
     * without extension, the artist is unknown (null), the mime type follows the extension.
     */
    public static Uri addAudioFile(ContentResolver resolver, File file, long durationMs) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
        values.putNull(MediaStore.Audio.Media.ARTIST);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType(ext));
        values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        return resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String mimeType(String ext) {
        switch (ext) {
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            case "m4a":
            case "aac":
                return "audio/mp4";
            case "ogg":
                return "audio/ogg";
            case "flac":
                return "audio/flac";
            default:
                return "audio/*";
        }
    }
}
