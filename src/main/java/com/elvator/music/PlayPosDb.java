/*
 * Stores one playback position per string key in a playPos table of music.db, reached through a
 * single lazily created instance. savePosition removes any row for the key before inserting, so a
 * key has at most one row and getPosition reads the first match, or 0 when none exists. All three
 * operations ignore null, empty and "elvator"-suffixed keys. Each call opens the database and
 * closes it before returning, so no connection is held between calls.
 */
package com.elvator.music;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayPosDb {
	private Context context = null;
	private static PlayPosDb instance = null;

	private PlayPosDbHelper dbHelper = null;

	private PlayPosDb(Context context) {
		this.context = context;

		dbHelper = new PlayPosDbHelper(this.context);
	}

	/**
	 * Only the context from the first call is kept; later callers get the same instance whatever
	 * context they pass.
	 */
	public static PlayPosDb getInstance(Context context) {
		if (instance == null)
			instance = new PlayPosDb(context);
		return instance;
	}

	/**
	 * 读取保存的播放位置
	 * 
	 * @param key
	 */
	public int getPosition(String key) {
		// Null, empty and "elvator"-suffixed keys are never stored, so they always read back as
		// 0.
		if (key == null || key.length() < 1) {
			return 0;
		}

		if(key != null && key.endsWith("elvator")){
			return 0;
		}
		
		int position = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if(db == null){
			return 0;
		}
		
		String[] whereArgs = { key };
		Cursor c = db.query("playPos", new String[] { "key", "pos" }, "key= ?",
				whereArgs, null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				// Column 1 is pos in the projection above; only the first matching row is read.
				position = c.getInt(1);
			}
			c.close();
		}
		db.close();

		return position;
	}

	/**
	 * 保存播放位置相关信息
	 * 
	 * @param key
	 * @param pos
	 */
	public void savePosition(String key, int pos) {
		if (key == null || key.length() < 1) {
			return;
		}

		if(key != null && key.endsWith("elvator")){
			return;
		}
		
		// The table has no unique constraint on key, so this delete is what keeps a key to a
		// single row.
		removePosition(key);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null)
			return;

		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("pos", pos);
		db.insert("playPos", null, cv);
		db.close();
	}

	/**
	 * 删除播放位置相关信息
	 * 
	 * @param key
	 */
	public void removePosition(String key) {
		if (key == null || key.length() < 1) {
			return;
		}

		if(key != null && key.endsWith("elvator")){
			return;
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db == null)
			return;

		String where = "key=?";
		String[] whereArgs = { key };
		db.delete("playPos", where, whereArgs);
		db.close();
	}

	public class PlayPosDbHelper extends SQLiteOpenHelper {

		public PlayPosDbHelper(Context context) {
			this(context, "music.db", null, 1);
		}

		public PlayPosDbHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE playPos (_id INTEGER PRIMARY KEY,key VARCHAR(50), pos INTERGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS playPos;");
		}

	}

}
