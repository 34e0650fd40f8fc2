package com.wellevex.library.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用唯一的数据库 library.db。这里不建表，每个调用者用 LibraryDao.createTable 建自己的表。
 */
public class LibrarySQLiteOpenHelper extends SQLiteOpenHelper {

	public LibrarySQLiteOpenHelper(Context context) {
		super(context, "library.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
