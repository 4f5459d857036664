package com.cg.stickynote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app's screens as a user does, for the tests. */
class NoteScreens {

	static MainActivity start(Intent intent) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static MainActivity start() {
		return start(new Intent());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a new note into the editor and saves it. */
	static Dialog newNote(MainActivity activity, String content) {
		activity.findViewById(R.id.buttonAdd).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editTextNote)).setText(content);
		aMomentLater();
		editor.findViewById(R.id.buttonSaveNote).performClick();
		idle();
		return editor;
	}

	/** Waits for the clock's next millisecond, as typing takes a user a moment: a note's id is its creation time. */
	static void aMomentLater() {
		long now = System.currentTimeMillis();
		while (System.currentTimeMillis() == now)
			Thread.yield();
	}

	static GridView grid(MainActivity activity) {
		return (GridView) activity.findViewById(R.id.gridViewNotes);
	}

	/** The title a grid cell shows. */
	static String title(MainActivity activity, int position) {
		GridView grid = grid(activity);
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.textViewNoteTitle)).getText().toString();
	}

	/** Opens the editor on the grid cell at position. */
	static Dialog openCell(MainActivity activity, int position) {
		GridView grid = grid(activity);
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		return ShadowDialog.getLatestDialog();
	}

	static Cursor rows(MainActivity activity) {
		return new MyDatabase(activity).getReadableDatabase().rawQuery("SELECT * FROM Notes ORDER BY _id", null);
	}
}
