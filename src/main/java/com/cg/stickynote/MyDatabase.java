/*
 * Opens the StickyNote SQLite database at version 5, creating the Notes table on first use and
 * adding the synced column on upgrade.
 */
package com.cg.stickynote;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDatabase extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "StickyNote";
	static final int DATABASE_VERSION =5;
	public static final String TABLE_NOTES="Notes";
	
	public MyDatabase(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// On a fresh install synced is created with no default, so new rows get null there rather
		// than 0.
		db.execSQL("CREATE TABLE "+ TABLE_NOTES +"(_id INTEGER PRIMARY KEY, "
				+ "content TEXT NOT NULL,"
				+ "bgNote INTEGER NOT NULL,"
				+ "fontColor INTEGER NOT NULL,"
				+ "fontSize INTEGER NOT NULL,"
				+ " fontStyle INTEGER NOT NULL,"
				+ "reminder INTEGER NOT NULL,"
				+ "dateCreated TEXT NOT NULL,"
				+ " dateUpdated TEXT NOT NULL,"
				+ "alarmID INTEGER NOT NULL,"
			    + "synced INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
		// Any move to a newer version runs the same ALTER, which gives existing rows a synced
		// value of 0.
		if(newVersion>oldVersion)
		{
			db.execSQL("ALTER TABLE "+TABLE_NOTES+" ADD COLUMN synced INTEGER  DEFAULT 0");
		}
		
	}
}
