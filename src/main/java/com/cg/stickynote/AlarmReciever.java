/*
 * Handles reminder broadcasts: a StopAlarm extra silences the current alarm sound, and any other
 * broadcast posts a notification that opens MainActivity on the note, vibrates, and plays the
 * default alarm sound. The static player is shared by every receiver instance, so a stop request
 * or a newer alarm acts on the sound started last.
 */
package com.cg.stickynote;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class AlarmReciever extends BroadcastReceiver {
	static MediaPlayer player;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Bundle bundle = intent.getExtras();
		// Missing StopAlarm reads as false, so ordinary reminder broadcasts fall through to the
		// notification branch.
		boolean isAlarmCanceled = bundle.getBoolean("StopAlarm");
		
		if(isAlarmCanceled) {
			if (player != null){
				if(player.isPlaying()) {
					Log.d("AlarmReciever","StopAlarm");
					player.stop();
				}
			}
		}
		else {
			long nid = bundle.getLong("noteId");
			String content = bundle.getString("title");
			// The fixed id 101 makes each reminder replace the previous notification instead of
			// stacking.
			createNotification(101,context,content,nid);
		}
	}

	public void createNotification(int notificationID, Context context,
			String title, long nid) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.icon)
				.setContentTitle("StickyNote++! " + title)
				.setContentText("Note from StickyNote++.").setAutoCancel(true);

		Intent resultIntent = new Intent(context, MainActivity.class);
		resultIntent.putExtra("noteID", nid);
		resultIntent.putExtra("Reminder", true);
		// FLAG_CANCEL_CURRENT with the shared request code 101 drops the earlier PendingIntent, so
		// the notification opens the newest note id.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
				notificationID, resultIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationID, mBuilder.build());

		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 1000 milliseconds.
		vib.vibrate(1000);
		
		// The newest alarm's player replaces and releases the one before it.
		if (player != null)
			player.release();
		final MediaPlayer alarm = MediaPlayer.create(context, Settings.System.DEFAULT_ALARM_ALERT_URI);
		player = alarm;
		Log.d("AlarmReciever",""+player);
		// create returns null when the device has no alarm sound or cannot play it
		if (alarm == null)
			return;
		alarm.start();
		// stop the alarm sound after 15 seconds, unless a newer alarm has replaced it
		Handler handler = new Handler();
		// The Handler posts to the looper of the thread running onReceive, so the stop check runs
		// there 15 seconds later.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if(alarm == player && alarm.isPlaying()) {
					alarm.stop();
				}
			}
		}, 15000);
	}
}
