/*
 * SQLiteOpenHelper for one book's chapter database at schema version 3, named from the ChapterDao
 * passed in and holding that DAO for its lifetime.
 */
package com.ixtetia.novel.chapterdb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ChapterDbHelper extends SQLiteOpenHelper {

	final ChapterDao dao;
	
	public ChapterDbHelper(ChapterDao dao ,Context context) {
		super(context,  dao.dbName, null, 3);
		this.dao = dao;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// The fresh schema already includes gsort, so a new database starts at version 3 and never
		// runs the alter below.
		db.execSQL("create table IF NOT EXISTS chapter(_id INTEGER PRIMARY KEY AUTOINCREMENT , chapter_name VARCHAR(250), nid INTEGER, sequence INTEGER default -1, sort INTEGER, ctype VARCHAR(250),site VARCHAR(250), curl VARCHAR ,gsort INTEGER)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Databases from before version 3 lack gsort. Adding it as the last column keeps
		// ChapterDao's positional reads at index 8 valid.
		if(oldVersion < 3){
			db.execSQL("alter table chapter add gsort INTEGER");
		}

	}

}
