/*
 * On device boot, reads every note and re-registers reminders whose time is still ahead, since
 * registered alarms do not survive a restart. Each is passed to SetRemainder with its stored alarm
 * id, note id and a title cut to at most 10 characters.
 */
package com.cg.stickynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BootDeviceReciever extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		SQLiteDatabase sqlDB = new MyDatabase(context)
				.getReadableDatabase();
		Cursor cursor = sqlDB.query(MyDatabase.TABLE_NOTES,
				new String[] { "*" }, null, null, null, null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				long targatDate = cursor.getLong(cursor.getColumnIndex("reminder"));
				long currentDate = System.currentTimeMillis();
				// re-register reminders that are still in the future
				if(targatDate > currentDate){
					long noteId =  Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
					int alarmID = cursor.getInt(cursor.getColumnIndex("alarmID"));
					String title = cursor.getString(cursor.getColumnIndex("content"));
					// A 25-character note gives its first 10 characters as the title.
					if (title.length()>10) {
						title = title.substring(0,10);
					}
					SetRemainder remainder = new SetRemainder(context);
					remainder.setRemainderForNote(targatDate,alarmID,noteId,title);
				}
			}
		}	
		cursor.close();
		sqlDB.close();
	}
}
