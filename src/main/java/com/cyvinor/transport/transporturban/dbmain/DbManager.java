/*
 * Wraps a single SQLite table of favourite points, each a name with integer latitude and
 * longitude. Call open() before any insert, delete or query, because those use the database handle
 * that open() creates, and call close() when done. DatabaseHelper creates the table on first use
 * and drops and recreates it when DATABASE_VERSION rises.
 */
package com.cyvinor.transport.transporturban.dbmain;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DbManager {

	private static final String LOG_TAG = DbManager.class.getPackage()
			.getName()
			+ " - " + DbManager.class.getSimpleName();

	/**
	 * The column names are public so cursor readers can look columns up; FavsActivity keeps its
	 * own copies, which must match these.
	 */
	public static final String KEY_ROWID = "_id";

	public static String KEY_NAME = "Name";
	public static String KEY_LATITUDE = "LATITUDE";
	public static String KEY_LONGITUDE = "LONGITUDE";

	private static final String DATABASE_NAME = "BestRouteData";
	private static final String DATABASE_TABLE = "BestRouteFavPoints";
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_CREATE = "create table "
			+ DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_NAME
			+ " text not null, " + KEY_LATITUDE + " int(10), " + KEY_LONGITUDE
			+ " int(10)" + ");";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			Log.d(LOG_TAG, "creating db table");
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(LOG_TAG, "Upgrading database from version " + oldVersion
					+ " to " + newVersion + ", which will destroy all old data");

			// An upgrade discards every stored point: going from version 1 to 2, for example,
			// drops the table and rebuilds it empty.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
		}
	}

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public DbManager(Context ctx) {
		this.mCtx = ctx;
	}

	public DbManager open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	public long addFavPointRecord(String pointName, int latitude, int longitude) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_NAME, pointName);
		initialValues.put(KEY_LATITUDE, latitude);
		initialValues.put(KEY_LONGITUDE, longitude);

		// Returns the new row ID, or -1 if the insert fails.
		return mDb.insert(DATABASE_TABLE, null, initialValues);
	}

	public boolean deleteFavPoint(long rowId) {

		// True only if at least one row matched; an unknown rowId deletes nothing and returns
		// false.
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}

	public boolean deleteAllPoints() {
		return mDb.delete(DATABASE_TABLE, null, null) > 0;
	}

	public Cursor fetchAllFavPoints() {

		// No sort order is given; FavsActivity reads this one cursor for both its list rows and
		// pointsList, so the two stay aligned.
		return mDb.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME,
				KEY_LATITUDE, KEY_LONGITUDE }, null, null, null, null, null);
	}
}
