/*
 * Persists playback history in the SQLite table records of database db_playhistory. saveRecord
 * updates a row matched by id or by (type, key) and inserts when nothing matched, stamping the
 * current time on each save. getRecords returns rows newest first as PlayHistoryItem objects,
 * reading columns by their position in the create statement. trimRecords bounds the table, and the
 * delete methods and isEmpty serve the history screen.
 */
package com.elvator.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvator.music.bean.PlayHistoryItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PlayHistoryDbHelper extends SQLiteOpenHelper {

    public PlayHistoryDbHelper(Context context) {
        super(context, "db_playhistory", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the indices read in getRecords: id 0, item 1, type 2, duration
        // 3, position 4, time 5, album 6, key 7.
        String sql = MessageFormat.format(
                "create table {0} ({1} INTEGER PRIMARY KEY AUTOINCREMENT, {2} VARCHAR(1024), {3} INTEGER, {4} INTEGER, {5} INTEGER, {6} datetime, {7} VARCHAR(512), {8} VARCHAR(256))",
                "records",
                "id",
                "item",
                "type",
                "duration",
                "position",
                "time",
                "album",
                "key"
        );
        db.execSQL(sql);
    }

    /**
     * only save the recent 1000 records
     */
    public static void trimRecords(Context context) {
        // Static, so no helper instance is needed; it opens and closes its own. "limit
        // 1000,100000" skips the 1000 newest rows by time and deletes up to 100000 rows after
        // them.
        PlayHistoryDbHelper helper = new PlayHistoryDbHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("delete from records where id in (select id from records order by time desc limit 1000,100000)");
        helper.close();
    }

    /**
     * 插入或更新一条播放记录
     *
     * @return 记录的ID
     */
    public int saveRecord(int id, String key, String item, int type, int duration, int position, String album) {
        // A known id updates that row. An id of -1 updates the row with the same type and key,
        // then reads its id back, since update returns only a count. If no row was updated either
        // way, a new row is inserted and its id returned; SQLiteDatabase.insert yields -1 on
        // failure. Each save sets time to now, which moves the entry to the top of getRecords.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("item", item);
        values.put("type", type);
        values.put("duration", duration);
        values.put("position", position);
        values.put("time", System.currentTimeMillis());
        values.put("album", album);
        int ret;
        if (id != -1) {
            ret = db.update("records", values, "id=" + id, null);
        } else {
            ret = db.update("records", values, "type=? and key=?", new String[]{String.valueOf(type), key});
            if (ret > 0) {
                Cursor cursor = db.query("records", null,
                        "type=? and key=?",
                        new String[]{String.valueOf(type), key},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    // Column 0 is the id.
                    id = cursor.getInt(0);
                }
                cursor.close();
            }
        }
        if (ret == 0) {
            id = (int) db.insert("records", null, values);
        }
        return id;
    }

    public void clearRecords() {
        SQLiteDatabase db = getWritableDatabase();
        // "1=1" matches every row.
        db.delete("records", "1=1", null);
    }

    public void deleteRecord(int id) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("records", "id=" + id, null);
    }

    /**
     * The clause is used as given with no arguments, such as "id in (3,7)" from the history
     * screen.
     */
    public void deleteWhere(String where) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("records", where, null);
    }

    public List<PlayHistoryItem> getRecords() {
        List<PlayHistoryItem> items = new ArrayList<PlayHistoryItem>();
        Cursor cursor = getReadableDatabase().query("records",
                null, //columns
                null, //where
                null, //where args
                null, //group by
                null, //having
                "time desc" //order by
        );
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String item = cursor.getString(1);
            int type = cursor.getInt(2);
            int duration = cursor.getInt(3);
            int position = cursor.getInt(4);
            long time = cursor.getLong(5);
            String album = cursor.getString(6);
            String key = cursor.getString(7);
            PlayHistoryItem historyItem = new PlayHistoryItem();
            historyItem.setId(id);
            historyItem.setKey(key);
            historyItem.setItemJson(item);
            historyItem.setType(type);
            historyItem.setDuration(duration);
            historyItem.setPosition(position);
            historyItem.setTime(time);
            historyItem.setAlbumJson(album);
            items.add(historyItem);
        }
        cursor.close();
        return items;
    }

    public boolean isEmpty() {
        // Counts by loading every row; a single row makes the history non-empty.
        Cursor cursor = getReadableDatabase().query("records",
                null, //columns
                null, //where
                null, //where args
                null, //group by
                null, //having
                null //order by
        );
        int count = cursor.getCount();
        cursor.close();
        return count == 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
