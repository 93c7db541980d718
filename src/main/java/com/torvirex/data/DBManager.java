/*
 * Opens the app's SQLite file through a nested SQLiteOpenHelper. The helper builds four tables
 * from two parallel arrays, one of table names and one of CREATE statements. When the version
 * number rises, it drops every listed table and rebuilds them empty. Callers construct the
 * manager, call openReadMode or openWriteMode to fill the public db field, use db, then call
 * close. The constructor also installs process-wide StrictMode policies.
 */
package com.torvirex.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.StrictMode;
import android.util.Log;

public class DBManager {

	private static final String TAG = "DBManager";

	private static final String DATABASE_NAME = "teria.db";
	/**
	 * Raising this number makes onUpgrade drop each table named in DATABASE_TABLES and recreate it
	 * empty on the next open.
	 */
	private static final int DATABASE_VERSION = 3;

	// Table names
	private static final String[] DATABASE_TABLES = { "Products",
			"Preferences", "VentasProceso", "LicencesWS" };
	// Create statements, one per table in DATABASE_TABLES
	private static final String[] DATABASE_CREATE = {

			"CREATE TABLE IF NOT EXISTS Products( " + 
			"\tid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			"\tproductId varchar(50)NOT NULL, " + 
			"\tgroupId varchar(50)NOT NULL, " + 
			"\tproductDesc varchar(500)NOT NULL, " + 
			"\tproductAmount varchar(20)NOT NULL, " +
			"\tproductInternetPrefix varchar(20)NOT NULL, " +  
			"\tproductInternetCode varchar(5)NOT NULL " + "); ",

			"CREATE TABLE IF NOT EXISTS Preferences( " + 
			"\tid INTEGER PRIMARY KEY AUTOINCREMENT, " + 
			"\tid_clte INTEGER NOT NULL, " + 
			"\tnip VARCHAR(30)NOT NULL, " + 
			"\tpref_code VARCHAR(50)NOT NULL, " + 
			"\tpref_value VARCHAR(200)NOT NULL, " + 
			"\tpref_desc VARCHAR(500)NOT NULL " + "); ", 
			"CREATE TABLE IF NOT EXISTS VentasProceso( " + 
				"\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"\tStoreId VARCHAR(50)NOT NULL, " +
				"\tAccountNo VARCHAR(50)NOT NULL, " +
				"\tExternalId VARCHAR(50)NOT NULL, " +
				"\tProductId VARCHAR(50)NOT NULL, " +
				"\tAmount VARCHAR(50)NOT NULL, " +
				"\tPhone VARCHAR(10)NOT NULL, " +
				"\tError VARCHAR(500)NOT NULL, " +
				"\tDescription VARCHAR(500)NULL, " +
				"\tLabel VARCHAR(500)NULL, " +
				"\tFecha VARCHAR(20) NOT NULL " + "); ",
		"CREATE TABLE IF NOT EXISTS LicencesWS( " + 
				"\tid INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"\tprefix varchar(2)NOT NULL, " +
				"\turl varchar(100)NOT NULL " + "); "};

	/**
	 * Stays null until one of the open methods runs; callers run their queries directly on this
	 * field.
	 */
	public SQLiteDatabase db;
	private final Context context;

	private DatabaseHelper DBHelper;

	public DBManager(Context ctx) {

		// StrictMode
		StrictMode.enableDefaults();
		// Disk reads, disk writes and network use on the calling thread are only logged, so
		// opening the database on the UI thread shows up in the log.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		// Any SQLite object left unclosed is logged and then kills the process, so every cursor
		// and database opened through db must be closed.
		StrictMode
				.setVmPolicy(new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects().penaltyLog()
						.penaltyDeath().build());

		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// The loop bound comes from DATABASE_TABLES, so both arrays must keep the same
				// length and order. An SQLException stops the loop, leaving the later tables
				// missing; the error is only printed.
				for (int i = 0; i < DATABASE_TABLES.length; i++) {
					db.execSQL(DATABASE_CREATE[i]);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			try {
				for (int i = 0; i < DATABASE_TABLES.length; i++) {
					// Only tables named in DATABASE_TABLES are dropped; any other table survives
					// an upgrade.
					db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLES[i]);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i(TAG, e.toString(), e);
			}

			// Rebuilding runs even if a DROP failed; CREATE IF NOT EXISTS then leaves that old
			// table unchanged.
			onCreate(db);
		}

	}

	// open the database
	public DBManager openReadMode() throws SQLException {
		// The first open may create or upgrade the file, which triggers onCreate or onUpgrade.
		// Returning this allows chaining, e.g. new DBManager(ctx).openReadMode().db.
		db = DBHelper.getReadableDatabase();

		return this;
	}

	// open the database
	public DBManager openWriteMode() throws SQLException {
		db = DBHelper.getWritableDatabase();

		return this;
	}

	// close the database
	public void close() {
		// Closes the helper's connection, but db still holds the now-closed reference.
		DBHelper.close();
	}

}
