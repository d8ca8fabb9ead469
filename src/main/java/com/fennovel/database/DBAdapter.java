/*
 * Keeps the timed texts and calls in one SQLite table and gives the app methods to add, change,
 * expire, clear and read its rows. open() must be called first, since every other method uses the
 * database it stores.
 */
package com.fennovel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/*
 * 定时短信/电话记录表
 * type: 0 短信 1 电话; status: 1 有效 0 完成 2 过期; qdate: 毫秒
 */
public class DBAdapter extends SQLiteOpenHelper {
	private static final String TABLE = "queue";
	private SQLiteDatabase db;

	public DBAdapter(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, "
				+ "qdate INTEGER, message TEXT, type INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	public long insertTitle(String phone, long qdate, String message, int type, int status) {
		// Returns the new row's _id, or -1 when SQLite could not insert it.
		return db.insert(TABLE, null, values(phone, qdate, message, type, status));
	}

	/**
	 * True only when a row with this _id existed and was rewritten; all five columns are replaced.
	 */
	public boolean updateQ(int id, String phone, long qdate, String message, int type, int status) {
		return db.update(TABLE, values(phone, qdate, message, type, status), "_id=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	public boolean updateQStatus(int id, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		return db.update(TABLE, v, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	public boolean deleteQ(int id) {
		return db.delete(TABLE, "_id=?", new String[] { String.valueOf(id) }) > 0;
	}

	// 删除已完成和已过期的记录
	public int deleteInvalidRecords() {
		return db.delete(TABLE, "status=? OR status=?", new String[] { "0", "2" });
	}

	// 时间已过的有效记录改为过期
	public int updateExperise() {
		ContentValues v = new ContentValues();
		v.put("status", 2);
		// A valid row whose qdate is before now becomes expired: a row due at now minus one day
		// goes from 1 to 2, while one due tomorrow stays 1.
		return db.update(TABLE, v, "status=? AND qdate<?",
				new String[] { "1", String.valueOf(System.currentTimeMillis()) });
	}

	public Cursor getQ(int id) {
		return filled(db.query(TABLE, null, "_id=?", new String[] { String.valueOf(id) }, null, null, null));
	}

	public Cursor getAllQ() {
		// Leaves out the message column; rows come in insertion order by _id.
		return filled(db.query(TABLE, new String[] { "_id", "type", "phone", "qdate", "status" }, null, null,
				null, null, "_id"));
	}

	public Cursor getActityQ() {
		return filled(db.query(TABLE, new String[] { "_id", "qdate" }, "status=?", new String[] { "1" }, null,
				null, "_id"));
	}

	public Cursor getMaxID() {
		// On an empty table MAX gives one row holding null, not an empty cursor.
		return filled(db.rawQuery("SELECT MAX(_id) FROM " + TABLE, null));
	}

	private static ContentValues values(String phone, long qdate, String message, int type, int status) {
		ContentValues v = new ContentValues();
		v.put("phone", phone);
		v.put("qdate", qdate);
		v.put("message", message);
		v.put("type", type);
		v.put("status", status);
		return v;
	}

	// callers close the adapter before they read the cursor, so its rows are read in here
	private static Cursor filled(Cursor c) {
		c.getCount();
		return c;
	}
}
