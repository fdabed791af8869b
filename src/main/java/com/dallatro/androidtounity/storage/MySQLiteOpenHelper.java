package com.dallatro.androidtounity.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Initial class about SQLiteOpenHelper.
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String LOCALSTORAGE_TABLE_NAME = "local_storage_table"; // The table name for localstorage
	public static final String LOCALSTORAGE_ID = "_id"; // The columns id for localstorage
	public static final String LOCALSTORAGE_VALUE = "value"; // The columns value for localstorage
	private static final String DATABASE_NAME = "local_storage.db"; // The database name for localstorage
	/**
	 * Raising this number runs onUpgrade on existing installs, which drops all stored items.
	 */
	private static final int DATABASE_VERSION = 2; // The database version
	// The SQL word for creating table named local_storage_table
	private static final String DICTIONARY_TABLE_CREATE = "CREATE TABLE "+ LOCALSTORAGE_TABLE_NAME + " ("+ LOCALSTORAGE_ID +
					" TEXT PRIMARY KEY, " + LOCALSTORAGE_VALUE + " TEXT NOT NULL);";

	private static MySQLiteOpenHelper mInstance = null;

	private MySQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the application context is kept, so the helper does not hold an Activity alive; the
	 * first caller's context serves every later call.
	 */
	public static MySQLiteOpenHelper getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new MySQLiteOpenHelper(aContext.getApplicationContext());
		}
		return mInstance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DICTIONARY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(MySQLiteOpenHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Any version change discards every stored key and value, then recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + LOCALSTORAGE_TABLE_NAME);
		onCreate(db);
	}

}
