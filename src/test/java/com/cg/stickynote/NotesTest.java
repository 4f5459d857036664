/*
 * Covers a note's life on the main screen through the editor dialog: creating it with colour, font
 * and size, then editing, deleting, opening it from an intent extra, searching, sorting and
 * theming. Each test checks the Notes table, the cells the grid's adapter builds and, where it
 * matters, the "Settings" preferences that the next start reads back.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Before
	public void mountStorage() {
		// Saving a note also writes an XML copy under StickyNote/sync/notes, which needs storage
		// that reports as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void createdNoteIsStoredAndShownInTheGrid() {
		MainActivity activity = start();
		activity.findViewById(R.id.buttonAdd).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editTextNote)).setText("Buy milk and eggs");
		((Spinner) editor.findViewById(R.id.spinnerNoteColor)).setSelection(3);
		((Spinner) editor.findViewById(R.id.spinnerFontColor)).setSelection(2);
		((Spinner) editor.findViewById(R.id.spinnerFontStyle)).setSelection(5);
		((SeekBar) editor.findViewById(R.id.seekBarNoteFontSize)).setProgress(30);
		// This first note needs no wait. newNote waits for the next millisecond, so the second
		// note gets a different id.
		editor.findViewById(R.id.buttonSaveNote).performClick();
		newNote(activity, "Second");

		Cursor row = rows(activity);
		row.moveToFirst();
		assertEquals("Buy milk and eggs", row.getString(row.getColumnIndex("content")));
		// Spinner position 3 is stored as bgNote 3 but shown with post_note_4, while font colour
		// position 2 is stored as the colour value itself rather than as a position.
		assertEquals(3, row.getInt(row.getColumnIndex("bgNote")));
		assertEquals(Color.parseColor("#b71c1c"), row.getInt(row.getColumnIndex("fontColor")));
		assertEquals(5, row.getInt(row.getColumnIndex("fontStyle")));
		assertEquals(30, row.getInt(row.getColumnIndex("fontSize")));
		// A new note starts unsynced, with equal created and updated times, and alarm ids count up
		// from 1 in the order the notes were made.
		assertEquals(0, row.getInt(row.getColumnIndex("synced")));
		assertEquals(row.getLong(row.getColumnIndex("dateCreated")), row.getLong(row.getColumnIndex("dateUpdated")));
		assertEquals(1, row.getInt(row.getColumnIndex("alarmID")));
		row.moveToNext();
		assertEquals(2, row.getInt(row.getColumnIndex("alarmID")));

		assertEquals(2, grid(activity).getCount());
		View cell = grid(activity).getAdapter().getView(0, null, grid(activity));
		// The cell shows a shortened title, here "Buy milk" from "Buy milk and eggs", in the
		// chosen font colour.
		assertEquals("Buy milk", ((TextView) cell.findViewById(R.id.textViewNoteTitle)).getText().toString());
		assertEquals(Color.parseColor("#b71c1c"), ((TextView) cell.findViewById(R.id.textViewNoteTitle)).getCurrentTextColor());
		assertEquals(R.drawable.post_note_4, shadowOf(((android.widget.ImageView) cell.findViewById(R.id.imageViewBG)).getDrawable()).getCreatedFromResId());
		// The sync marker shows while the note has synced 0.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.sync).getVisibility());
	}

	@Test
	public void editedNoteUpdatesItsRowAndTheGrid() throws Exception {
		MainActivity activity = start();
		newNote(activity, "Old text");
		Cursor row = rows(activity);
		row.moveToFirst();
		long created = row.getLong(row.getColumnIndex("dateUpdated"));
		// The pause guarantees that the edit's time is strictly later than the creation time.
		Thread.sleep(5);

		Dialog editor = openCell(activity, 0);
		EditText content = (EditText) editor.findViewById(R.id.editTextNote);
		assertEquals("Old text", content.getText().toString());
		content.setText("New text");
		editor.findViewById(R.id.buttonSaveNote).performClick();

		row = rows(activity);
		// The edit rewrites the same row: the row count stays 1 and dateCreated keeps its old
		// value.
		assertEquals(1, row.getCount());
		row.moveToFirst();
		assertEquals("New text", row.getString(row.getColumnIndex("content")));
		assertTrue(row.getLong(row.getColumnIndex("dateUpdated")) > created);
		assertEquals(created, row.getLong(row.getColumnIndex("dateCreated")));
		assertEquals("New text", title(activity, 0));
	}

	@Test
	public void deletedNoteLeavesTableBackupAndJoinsTheDeleteList() {
		MainActivity activity = start();
		newNote(activity, "Throw away");
		String id = String.valueOf(activity.list.get(0).getId());
		// The XML copy is named after the note's id.
		File backup = new File(Environment.getExternalStorageDirectory(), "StickyNote/sync/notes/" + id + ".xml");
		assertTrue(backup.exists());

		// Delete removes the row, the grid cell and the XML copy, and puts the id in both the
		// in-memory deleteList and the DELETELIST string set.
		openCell(activity, 0).findViewById(R.id.buttonDeleteNote).performClick();

		assertEquals(0, rows(activity).getCount());
		assertEquals(0, grid(activity).getCount());
		assertFalse(backup.exists());
		assertTrue(activity.deleteList.contains(id));
		assertTrue(activity.getSharedPreferences("Settings", 0).getStringSet("DELETELIST", null).contains(id));
	}

	@Test
	public void noteIdExtraOpensThatNoteAndZeroOpensANewOne() {
		MainActivity activity = start();
		newNote(activity, "Open me");

		// A start with a noteID extra opens the editor on that note. An id of 0 opens an empty
		// editor instead, and saving it adds a second row.
		start(new Intent().putExtra("noteID", activity.list.get(0).getId()));
		assertEquals("Open me", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextNote)).getText().toString());

		start(new Intent().putExtra("noteID", 0L));
		Dialog editor = ShadowDialog.getLatestDialog();
		assertEquals("", ((EditText) editor.findViewById(R.id.editTextNote)).getText().toString());
		editor.findViewById(R.id.buttonSaveNote).performClick();
		assertEquals(2, rows(start()).getCount());
	}

	@Test
	public void searchFiltersTheGridAndClearingShowsAll() throws Exception {
		MainActivity activity = start();
		newNote(activity, "Buy MILK");
		newNote(activity, "Call mom");
		EditText search = (EditText) activity.findViewById(R.id.editTextSearch);

		// Search ignores case, so "milk" matches "Buy MILK". The grid filters asynchronously,
		// which is why the test polls.
		search.setText("milk");
		waitForCount(grid(activity), 1);
		assertEquals("Buy MILK", title(activity, 0));

		search.setText("");
		waitForCount(grid(activity), 2);
	}

	static void waitForCount(GridView grid, int count) throws InterruptedException {
		// Tries up to 200 times, sleeping 10 ms and running main-looper tasks between checks
		// (about 2 s in all), then asserts so that a timeout reports the actual count.
		for (int i = 0; i < 200 && grid.getCount() != count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, grid.getCount());
	}

	@Test
	public void chosenSortingOrdersTheGridAndIsKeptForTheNextStart() {
		MainActivity activity = start();
		newNote(activity, "banana");
		newNote(activity, "Apple");
		newNote(activity, "cherry");
		// With the default sorting "Apple" comes first, even though "banana" was made before it.
		assertEquals("Apple", title(activity, 0));

		((Spinner) activity.findViewById(R.id.spinnerSort)).setSelection(1);
		idle();
		assertEquals("cherry", title(activity, 0));
		assertEquals("Apple", title(activity, 2));

		((Spinner) activity.findViewById(R.id.spinnerSort)).setSelection(3);
		idle();
		assertEquals("cherry", title(activity, 0));
		assertEquals("banana", title(activity, 2));
		// The choice is saved as SortingType, and the next start restores both the spinner and the
		// order.
		assertEquals(3, activity.getSharedPreferences("Settings", 0).getInt("SortingType", -1));

		MainActivity again = start();
		assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerSort)).getSelectedItemPosition());
		assertEquals("cherry", title(again, 0));
	}

	@Test
	public void chosenThemeColoursTheHeaderAndBackgroundAndIsKept() {
		MainActivity activity = start();
		((Spinner) activity.findViewById(R.id.spinnerTheme)).setSelection(2);
		idle();
		assertEquals(2, activity.getSharedPreferences("Settings", 0).getInt("SelectedTheme", -1));

		MainActivity again = start();
		assertEquals(Color.parseColor("#259b24"), ((ColorDrawable) again.findViewById(R.id.rltTopHeader).getBackground()).getColor());
		assertEquals(R.drawable.bg_theme_3, shadowOf(again.findViewById(R.id.parentView).getBackground()).getCreatedFromResId());
	}
}
