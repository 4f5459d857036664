/*
 * Checks note reminders end to end. The editor's date and time pickers set a reminder that is
 * stored in the note's row and, when it lies ahead, is scheduled with AlarmManager. Firing the
 * alarm posts notification 101 and plays the alarm sound through AlarmReciever's player. Tapping
 * the notification opens the note and stops the sound. Past reminders schedule nothing and show a
 * message, and a boot broadcast schedules again only the reminders still ahead.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Tests and setup share the application context and its AlarmManager.
	 */
	Context context = RuntimeEnvironment.getApplication();
	AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The device's alarm sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI),
				new ShadowMediaPlayer.MediaInfo(20000, 0));
	}

	/** Types a note, picks the reminder in the date and time pickers, and saves. */
	static long noteWithReminder(MainActivity activity, String content, int daysAhead) {
		activity.findViewById(R.id.buttonAdd).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editTextNote)).setText(content);
		editor.findViewById(R.id.buttonReminder).performClick();
		// The expected time starts from now and is moved by daysAhead days. It is set to
		// 09:30:00.000 at the end, since the pickers set only date, hour and minute.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, daysAhead);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The time picker opens from the date picker's callback, so the looper has to run before
		// the latest dialog is read.
		idle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Waiting for the next millisecond keeps each note's id, its creation time, distinct.
		aMomentLater();
		editor.findViewById(R.id.buttonSaveNote).performClick();
		idle();
		// For example, with daysAhead 1 the result is tomorrow at 09:30:00.000, whatever the hour
		// the test runs.
		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		when.set(Calendar.SECOND, 0);
		when.set(Calendar.MILLISECOND, 0);
		return when.getTimeInMillis();
	}

	@Test
	public void reminderAheadSetsTheAlarmThatRingsAndOpensTheNote() throws Exception {
		MainActivity activity = start();
		long reminder = noteWithReminder(activity, "Call the dentist", 1);

		Cursor row = rows(activity);
		row.moveToFirst();
		assertEquals(reminder, row.getLong(row.getColumnIndex("reminder")));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The alarm fires exactly at the stored time. Its intent carries the note's id and the
		// first ten characters of the content, "Call the d", as the title.
		assertEquals(reminder, alarm.triggerAtTime);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(activity.list.get(0).getId(), fired.getLongExtra("noteId", 0));
		assertEquals("Call the d", fired.getStringExtra("title"));

		// Sending the pending intent delivers the broadcast, and idling lets the receiver post the
		// notification and start the sound.
		alarm.operation.send();
		idle();
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
		assertTrue(AlarmReciever.player.isPlaying());

		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		// The notification's tap intent carries Reminder=true. Starting the main screen with it
		// opens that note's editor and stops the sound, which is held in AlarmReciever's static
		// player.
		assertTrue(tap.getBooleanExtra("Reminder", false));
		start(tap);
		assertEquals("Call the dentist", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextNote)).getText().toString());
		assertFalse(AlarmReciever.player.isPlaying());
	}

	@Test
	public void reminderOnADeviceWithoutAnAlarmSoundStillNotifies() throws Exception {
		// Setting the alarm sound as the data source now throws IOException, and the notification
		// must still be posted.
		ShadowMediaPlayer.addException(DataSource.toDataSource(context, Settings.System.DEFAULT_ALARM_ALERT_URI), new IOException("no alarm sound"));
		MainActivity activity = start();
		noteWithReminder(activity, "Water the plants", 1);

		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		idle();
		assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101));
	}

	@Test
	public void reminderNotAheadSetsNoAlarmAndSaysSo() {
		MainActivity activity = start();
		long reminder = noteWithReminder(activity, "Yesterday", -1);

		// A past reminder is still stored in the row, but no alarm is scheduled, and the custom
		// toast's textViewMsg explains why.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		Cursor row = rows(activity);
		row.moveToFirst();
		assertEquals(reminder, row.getLong(row.getColumnIndex("reminder")));
		TextView message = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewMsg);
		assertEquals("The reminder time has passed; no reminder is set.", message.getText().toString());
	}

	@Test
	public void bootSetsTheFutureRemindersAgainAndSkipsPastOnes() {
		MainActivity activity = start();
		long ahead = noteWithReminder(activity, "Ahead", 2);
		noteWithReminder(activity, "Past", -2);
		// Cancelling every alarm stands for a reboot, which clears them.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
			alarms.cancel(alarm.operation);

		// On BOOT_COMPLETED the app schedules again from the stored reminders. Only "Ahead", the
		// note at list index 0, gets an alarm, at its original time.
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();

		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(ahead, alarm.triggerAtTime);
		assertEquals(activity.list.get(0).getId(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("noteId", 0));
	}
}
