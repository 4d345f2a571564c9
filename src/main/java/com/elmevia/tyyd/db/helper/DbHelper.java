/*
 * Opens a writable SQLite database during construction and creates its booklist and playRecord
 * tables the first time the file is created.
 */
package com.elmevia.tyyd.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private final static String TAG = DbHelper.class.getSimpleName();
	public SQLiteDatabase database = null;

	public DbHelper(Context context) {
		// Every instance uses the same file name, so all helpers share one database.
		this(context, "tyydsingle.db");
	}

	private DbHelper(Context context, String databaseName) {
		super(context, databaseName, null, 1);
		// Opening here runs onCreate when the file is new, so database is ready to use once the
		// constructor returns.
		database = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("create table if not exists booklist (audioid INTEGER PRIMARY KEY,title TEXT,linkurl TEXT,filesize TEXT,length TEXT,isFee TEXT)");
		database.execSQL("create table if not exists playRecord (audioid INTEGER PRIMARY KEY,title TEXT,linkurl TEXT,filesize TEXT,length TEXT,playSeconds LONG,isFee TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
