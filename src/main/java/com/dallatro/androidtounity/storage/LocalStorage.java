/*
 * Stores string values by string key in one SQLite table, reached through the shared helper
 * singleton. It offers get, set, remove and clear. Every method opens the database, does one
 * operation and closes it again, so no connection stays open between calls. All public methods are
 * synchronized on the instance, and the database field only holds the handle of the current call.
 */
package com.dallatro.androidtounity.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Local storage implementation based on sqlite
 */
public class LocalStorage {
	private MySQLiteOpenHelper localStorageDBHelper;
	private SQLiteDatabase database;
	private Context mContext;

	public LocalStorage(Context context) {
		mContext = context;
		localStorageDBHelper = MySQLiteOpenHelper.getInstance(context);
	}

	/**
	 * A null key or value is ignored. The key is the table's primary key, so inserting a key
	 * already present adds no row; setItem is the call that overwrites.
	 */
	public synchronized void InsertItem(String key, String value) {
		if (key != null && value != null) {
			database = localStorageDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.LOCALSTORAGE_ID, key);
			values.put(MySQLiteOpenHelper.LOCALSTORAGE_VALUE, value);
			database.insert(MySQLiteOpenHelper.LOCALSTORAGE_TABLE_NAME, null, values);
			database.close();
		}
	}

	public synchronized void clear() {
		database = localStorageDBHelper.getWritableDatabase();
		database.delete(MySQLiteOpenHelper.LOCALSTORAGE_TABLE_NAME, null, null);
		database.close();
	}

	public synchronized String getItem(String key) {
		if (key != null) {
			database = localStorageDBHelper.getReadableDatabase();
			Cursor cursor = database.query(MySQLiteOpenHelper.LOCALSTORAGE_TABLE_NAME, null,
					MySQLiteOpenHelper.LOCALSTORAGE_ID + " = ?", new String[] { key }, null, null, null);
			String value = null;
			if (cursor.moveToFirst()) {
				// The query selects all columns in table order, _id then value, so index 1 is the
				// value; an absent key leaves null.
				value = cursor.getString(1);
			}
			cursor.close();
			database.close();
			return value;
		}
		return null;
	}

	public synchronized void removeItem(String key) {
		if (key != null) {
			database = localStorageDBHelper.getWritableDatabase();
			database.delete(MySQLiteOpenHelper.LOCALSTORAGE_TABLE_NAME, MySQLiteOpenHelper.LOCALSTORAGE_ID + " = ?",
					new String[] { key });
			database.close();
		}
	}

	public synchronized void setItem(String key, String value) {
		if (key != null && value != null) {
			// getItem closes the database it opened, so a fresh writable handle is taken next; a
			// non-null old value picks update over insert.
			String oldItem = getItem(key);
			database = localStorageDBHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(MySQLiteOpenHelper.LOCALSTORAGE_ID, key);
			values.put(MySQLiteOpenHelper.LOCALSTORAGE_VALUE, value);
			if (oldItem != null) {
				database.update(MySQLiteOpenHelper.LOCALSTORAGE_TABLE_NAME, values,
						MySQLiteOpenHelper.LOCALSTORAGE_ID + " = ?", new String[] { key });
			} else {
				database.insert(MySQLiteOpenHelper.LOCALSTORAGE_TABLE_NAME, null, values);
			}
			database.close();
		}
	}

}
