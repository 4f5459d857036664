/*
 * Schedules note reminders with the system alarm service and measures how far ahead a date lies.
 * setRemainderForNote sends a broadcast to AlarmReciever carrying the note id and title; the
 * static helpers set an alarm for a given pending intent.
 */
package com.cg.stickynote;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Date;

public class SetRemainder {
	
	Context context;
	
	public SetRemainder(Context context) {
		super();
		this.context = context;
	}

	
	        /**
	         * Forwards to setAlarmOldAPI, where requestCode is only logged.
	         */
	        public static void setAlarm(AlarmManager am, long time, PendingIntent pendingIntent, int requestCode) {
	            setAlarmOldAPI(am, time, pendingIntent, requestCode);
	        }
	        
	        public static void setAlarmOldAPI(AlarmManager am, long time, PendingIntent pendingIntent, int requestCode) {
	            Log.d("alarmtest", "setOLD - "+Long.toString(time)+" -- "+Integer.toString(requestCode));
	            am.set(AlarmManager.RTC_WAKEUP,time,pendingIntent);
	        }
	
	
	@SuppressWarnings("deprecation")
	public void setRemainderForNote(long triggerTime,int alarmID,long noteId,String title)
	{
		
		
		Intent intent = new Intent(context, AlarmReciever.class);
		
		intent.putExtra("noteId", noteId);
		intent.putExtra("title", title);
		
		
		// alarmID is the request code, so each alarm id has its own pending intent; setting the
		// same id again updates its extras and replaces the earlier alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarmID, intent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
	}

	

	
	/**
	 * 
	 * @param targatDate the Target Date You want to set for Notification
	 * @param currentDate the Current date
	 * @return in milli second 
	 */
	public long getTimeInterval(Date targatDate,Date currentDate)
	{
		// Stays -1 unless the target is after the current date; target 10,000 ms and current 4,000
		// ms give 6,000.
		long timeInterval=-1;
		
		if(targatDate.compareTo(currentDate)>0)
		{
			 Log.i("compareTo","targat date greater than current date");
			 
			long rem_milisecond=targatDate.getTime();
			
			long cur_milisecond=currentDate.getTime();
			
			timeInterval=rem_milisecond-cur_milisecond;
		}
		
		return timeInterval;
		
	}


	

}
