package com.beltenix.adlib_android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the library's database; name is a file name or a full path.
 */
public abstract class AbstractDbHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;

	AbstractDbHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db);
	}

	public abstract void onUpgrade(SQLiteDatabase db);
}
