/*
 * Runs the notes screen. onCreate restores the theme, sort order, Drive account and pending
 * deletions from shared preferences. It then fills list from the Notes table through loadNotes and
 * hands that list to an Adapter, whose filtered view backs the grid. Every edit goes through
 * openNote's dialog to saveNote or deleteNote. Both write the table, then write or remove that
 * note's XML file in syncFolder, then call loadNotes so list and the grid follow the table. Drive
 * sync starts at connectToDrive, which may first go through the account picker and come back
 * through onActivityResult.
 */
package com.cg.stickynote;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.cg.stickynote.backup.XMLParser;
import com.cg.stickynote.backup.XMLParserObject;
import com.cg.stickynote.sync.SyncFile;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher: the notes grid with search, sorting, themes, the background photo, the note
 * editor, Drive sync and the premium upgrade.
 */
public class MainActivity extends Activity
{
	/** Header colours of the themes; a theme is a position in this array and in bgThemes. */
	public static final String[] theme_color_array = { "#3f51b5", "#e21e6a", "#259b24", "#ff5722" };

	/**
	 * Background drawables of the themes, indexed by the same position as theme_color_array. Both
	 * arrays are indexed by theme, so they must keep the same length and order.
	 */
	public static final int[] bgThemes = { R.drawable.bg_theme_1, R.drawable.bg_theme_2,
			R.drawable.bg_theme_3, R.drawable.bg_theme_4 };

	/** The SortingType positions, in the order of the sort_types array. */
	static final List<Comparator<Note>> sortings = Arrays.asList(Note.getNameAscendComparator(),
			Note.getNameDecendComparator(), Note.getDateCreatedAscendComparator(),
			Note.getDateCreatedDecendComparator(), Note.getDateUpdatedAscendComparator(),
			Note.getDateUpdatedDecendComparator());

	/**
	 * onActivityResult routes this code, REQUEST_CHANGE_PHOTO and SyncFile's authorization code.
	 * Every other code falls through to the billing helper, so a new request code must get its own
	 * branch there.
	 */
	static final int REQUEST_ACCOUNT_PICKER = 301;

	static final int REQUEST_CHANGE_PHOTO = 303;

	/**
	 * Null until an account is picked; it is saved under "accountName", and while it is null
	 * connectToDrive opens the account chooser instead of connecting.
	 */
	public static String currentAccountName;

	/**
	 * All notes in the chosen order; loadNotes replaces it with a new list each time, and openNote
	 * searches it by id.
	 */
	public List<Note> list = new ArrayList<Note>();

	/** Ids of notes deleted since the last sync, also kept under DELETELIST. */
	public Set<String> deleteList;

	/**
	 * Created before loadNotes runs in onCreate, because loadNotes calls setList and
	 * notifyDataSetChanged on it.
	 */
	Adapter adapter;

	SharedPreferences settings;

	/**
	 * Positions into the theme arrays and into sortings. Both default to 0 and are saved to
	 * preferences whenever a spinner changes them.
	 */
	int theme, sortingType;

	/**
	 * Ends with a slash, so exportDB and deleteInternalFile append "<_id>.xml" directly.
	 */
	String syncFolder;

	/**
	 * Built on the first connectToDrive that has an account and reused afterwards;
	 * getGoogleApiClient returns null before then.
	 */
	GoogleApiClient mGoogleApiClient;

	InAppBilling inAppBilling;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		settings = getSharedPreferences(Constants.SHRD_SETTINGS, MODE_PRIVATE);
		theme = settings.getInt(Constants.SELECTED_THEME, 0);
		sortingType = settings.getInt(Constants.SETTINGS_SORTING_TYPE, 0);
		currentAccountName = settings.getString("accountName", null);
		// Copied, so that later adds to deleteList never change the set the preferences returned.
		deleteList = new HashSet<String>(settings.getStringSet("DELETELIST", new HashSet<String>()));
		syncFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ getString(R.string.app_name) + "/sync/notes/";

		// The adapter must exist before loadNotes, which hands it the sorted list.
		adapter = new Adapter(this, list);
		GridView gridView = (GridView) findViewById(R.id.gridViewNotes);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions index the adapter's filtered list, which differs from list while a
				// search is active, so the id is read from there.
				openNote(adapter.listFiltered.get(position).getId());
			}
		});
		loadNotes();
		showSelectedTheme();

		Spinner spinnerTheme = (Spinner) findViewById(R.id.spinnerTheme);
		// The saved positions are set before the listener is attached; spinnerListener's equality
		// checks ignore the selection the spinner reports later.
		spinnerTheme.setSelection(theme);
		spinnerTheme.setOnItemSelectedListener(spinnerListener);
		Spinner spinnerSort = (Spinner) findViewById(R.id.spinnerSort);
		spinnerSort.setSelection(sortingType);
		spinnerSort.setOnItemSelectedListener(spinnerListener);

		((EditText) findViewById(R.id.editTextSearch)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Re-filters the grid on every keystroke; an empty query goes to the same filter.
				adapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		findViewById(R.id.buttonAdd).setOnClickListener(buttonClickListener);
		findViewById(R.id.buttonPhoto).setOnClickListener(buttonClickListener);
		findViewById(R.id.buttonSync).setOnClickListener(buttonClickListener);
		findViewById(R.id.buttonUpgrade).setOnClickListener(buttonClickListener);
		// A purchase stored by setProVersion keeps the Upgrade button hidden on later launches.
		if (settings.getBoolean("ProVersion", false))
			findViewById(R.id.buttonUpgrade).setVisibility(View.GONE);

		inAppBilling = new InAppBilling();
		inAppBilling.init(this, "YOUR_BILLING_PUBLIC_KEY");

		// The widget and the reminder notification open a note by its id; 0 opens a new one.
		if (getIntent().hasExtra("noteID"))
		{
			openNote(getIntent().getLongExtra("noteID", 0));
			if (getIntent().getBooleanExtra("Reminder", false))
			{
				// When a reminder notification opened the note, AlarmReciever gets StopAlarm so
				// the alarm stops ringing.
				sendBroadcast(new Intent(this, AlarmReciever.class).putExtra("StopAlarm", true));
			}
		}
	}

	OnClickListener buttonClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.buttonAdd:
				// Id 0 is what openNote and saveNote treat as a note not yet stored.
				openNote(0);
				break;
			case R.id.buttonPhoto:
				startActivityForResult(new Intent(MainActivity.this, ChangePhotoActivity.class),
						REQUEST_CHANGE_PHOTO);
				break;
			case R.id.buttonSync:
				connectToDrive(true);
				break;
			case R.id.buttonUpgrade:
				inAppBilling.onUpgradeAppButtonClicked(v);
				break;
			}
		}
	};

	/** Keeps the theme or the sorting chosen; a spinner reports its first selection too. */
	OnItemSelectedListener spinnerListener = new OnItemSelectedListener()
	{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		{
			// Comparing with the current value skips the selection the spinner reports on
			// creation, so nothing is rewritten at start.
			if (parent.getId() == R.id.spinnerTheme && position != theme)
			{
				theme = position;
				// Picking a theme also drops the saved background photo, so showSelectedTheme
				// falls back to the theme's drawable.
				settings.edit().putInt(Constants.SELECTED_THEME, theme)
						.remove(ChangePhotoActivity.BACKGROIND_FROM_SDCARD).commit();
				showSelectedTheme();
			}
			else if (parent.getId() == R.id.spinnerSort && position != sortingType)
			{
				sortingType = position;
				settings.edit().putInt(Constants.SETTINGS_SORTING_TYPE, sortingType).commit();
				// Re-reads and re-sorts with the new comparator.
				loadNotes();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/** The header takes the theme's colour; the background is the saved photo, else the theme's. */
	public void showSelectedTheme()
	{
		findViewById(R.id.rltTopHeader).setBackgroundColor(Color.parseColor(theme_color_array[theme]));
		View parentView = findViewById(R.id.parentView);
		String photo = settings.getString(ChangePhotoActivity.BACKGROIND_FROM_SDCARD, null);
		// A saved photo path whose file has since disappeared falls back to the theme's drawable.
		if (photo != null && new File(photo).exists())
			parentView.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(photo)));
		else
			parentView.setBackgroundResource(bgThemes[theme]);
	}

	/** Reads every note into list, in the chosen order, and shows them. */
	void loadNotes()
	{
		list = new ArrayList<Note>();
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		Cursor cursor = sqlDB.query(MyDatabase.TABLE_NOTES, null, null, null, null, null, null);
		while (cursor.moveToNext())
		{
			// The column names must match the Notes table, and the argument order must match
			// Note's constructor.
			list.add(new Note(cursor.getLong(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("content")),
					cursor.getInt(cursor.getColumnIndex("bgNote")),
					cursor.getInt(cursor.getColumnIndex("fontColor")),
					cursor.getInt(cursor.getColumnIndex("fontStyle")),
					cursor.getInt(cursor.getColumnIndex("fontSize")),
					cursor.getInt(cursor.getColumnIndex("alarmID")),
					cursor.getLong(cursor.getColumnIndex("reminder")),
					cursor.getLong(cursor.getColumnIndex("dateCreated")),
					cursor.getLong(cursor.getColumnIndex("dateUpdated")),
					cursor.getInt(cursor.getColumnIndex("synced"))));
		}
		cursor.close();
		sqlDB.close();
		// sortingType indexes sortings; for example 3 sorts by creation date, newest first.
		Collections.sort(list, sortings.get(sortingType));
		adapter.setSortingType(sortingType);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	/** Opens the editor on the note with this id, or on a new note when there is none. */
	void openNote(long noteID)
	{
		Note found = null;
		// A linear scan, where the last match wins; id 0 normally matches nothing, which yields a
		// new note.
		for (Note n : list)
		{
			if (n.getId() == noteID)
				found = n;
		}
		// A new note has id 0, empty content, font size 20 and reminder 0, meaning no reminder.
		final Note note = found != null ? found : new Note(0, "", 0, 0, 0, 20, 0, 0, 0, 0, 0);

		final Dialog dialog = new Dialog(this, R.style.TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_note);

		final EditText editTextNote = (EditText) dialog.findViewById(R.id.editTextNote);
		editTextNote.setText(note.getContent());

		final Spinner spinnerNoteColor = (Spinner) dialog.findViewById(R.id.spinnerNoteColor);
		spinnerNoteColor.setSelection(note.getPostNoteType());

		final String[] fontColors = getResources().getStringArray(R.array.font_colors);
		final Spinner spinnerFontColor = (Spinner) dialog.findViewById(R.id.spinnerFontColor);
		// Selects the entry whose parsed colour equals the stored one; with no match the spinner
		// stays on its first entry.
		for (int i = 0; i < fontColors.length; i++)
		{
			if (Color.parseColor(fontColors[i]) == note.getFontColor())
				spinnerFontColor.setSelection(i);
		}

		// The font styles are those ActivityImage shows, in its order.
		ActivityImage fonts = new ActivityImage();
		fonts.addFontToList();
		final Spinner spinnerFontStyle = (Spinner) dialog.findViewById(R.id.spinnerFontStyle);
		spinnerFontStyle.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, fonts.listFontStyles));
		spinnerFontStyle.setSelection(note.getFontStyle());

		final SeekBar seekBarFontSize = (SeekBar) dialog.findViewById(R.id.seekBarNoteFontSize);
		seekBarFontSize.setProgress(note.getFontSize());
		// The size bar is tinted with the current theme's header colour.
		setSeekBarColor(seekBarFontSize, Color.parseColor(theme_color_array[theme]));

		final Button buttonReminder = (Button) dialog.findViewById(R.id.buttonReminder);
		// This also sets the button's tag, which the save branch casts to Long, so it must run
		// before any click.
		showReminder(buttonReminder, note.getReminder());
		buttonReminder.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pickReminder(buttonReminder);
			}
		});

		OnClickListener listener = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (v.getId() == R.id.buttonDeleteNote)
				{
					// Delete removes only a stored note; for a new note it just closes the dialog.
					if (note.getId() != 0)
						deleteNote(note);
				}
				else
				{
					note.setContent(editTextNote.getText().toString());
					note.setPostNoteType(spinnerNoteColor.getSelectedItemPosition());
					note.setFontColor(Color.parseColor(fontColors[spinnerFontColor.getSelectedItemPosition()]));
					note.setFontStyle(spinnerFontStyle.getSelectedItemPosition());
					note.setFontSize(seekBarFontSize.getProgress());
					// The tag is always a boxed long, set by showReminder either here or after
					// picking.
					note.setReminder((Long) buttonReminder.getTag());
					saveNote(note);
					// The note is saved before ActivityImage starts, so a new note already carries
					// the id that insert returned.
					if (v.getId() == R.id.buttonImage)
					{
						startActivity(new Intent(MainActivity.this, ActivityImage.class)
								.putExtra("noteID", note.getId()));
					}
				}
				// Every one of the three buttons closes the dialog.
				dialog.dismiss();
			}
		};
		dialog.findViewById(R.id.buttonSaveNote).setOnClickListener(listener);
		dialog.findViewById(R.id.buttonDeleteNote).setOnClickListener(listener);
		dialog.findViewById(R.id.buttonImage).setOnClickListener(listener);
		dialog.show();
	}

	/** The button keeps the reminder time (0 for none) as its tag and shows it. */
	void showReminder(Button buttonReminder, long reminder)
	{
		// The tag is set even for 0, so the later cast never meets null; with 0 the button keeps
		// its layout text.
		buttonReminder.setTag(reminder);
		if (reminder > 0)
			buttonReminder.setText("Reminder: " + DateFormat.getDateTimeInstance().format(new Date(reminder)));
	}

	/** A date picker, then a time picker, choose the reminder. */
	void pickReminder(final Button buttonReminder)
	{
		// Starts from now, so the pickers open at today's date and the current time.
		final Calendar calendar = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day)
			{
				// Only the date changes here; if the time picker is cancelled, the button's tag
				// keeps the old reminder.
				calendar.set(year, month, day);
				new TimePickerDialog(MainActivity.this, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute)
					{
						calendar.set(Calendar.HOUR_OF_DAY, hour);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds and milliseconds are cleared, so picking 14:30 gives exactly
						// 14:30:00.000.
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						// The choice only updates the button; it is stored when Save is pressed.
						showReminder(buttonReminder, calendar.getTimeInMillis());
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * Inserts a new note (id 0) with its creation time, also its id (as SyncFile names new notes),
	 * so that no deleted note's id comes back, and an alarm id of its own, or updates its row;
	 * either way it is unsynced, updated now, written out for the next sync and shown. A reminder
	 * still ahead sets the note's alarm.
	 */
	void saveNote(Note note)
	{
		// One timestamp serves dateUpdated, and for a new note also dateCreated and _id, so these
		// values agree.
		long now = System.currentTimeMillis();
		SQLiteDatabase sqlDB = new MyDatabase(this).getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", note.getContent());
		values.put("bgNote", note.getPostNoteType());
		values.put("fontColor", note.getFontColor());
		values.put("fontSize", note.getFontSize());
		values.put("fontStyle", note.getFontStyle());
		values.put("reminder", note.getReminder());
		values.put("dateUpdated", now);
		// Every save marks the row unsynced until setAlreadySynced runs.
		values.put("synced", 0);
		if (note.getId() == 0)
		{
			// The next alarm id is the table's maximum plus one: 1 in an empty table, 8 when the
			// largest is 7.
			note.setAlarmID((int) DatabaseUtils.longForQuery(sqlDB,
					"SELECT IFNULL(MAX(alarmID), 0) + 1 FROM " + MyDatabase.TABLE_NOTES, null));
			values.put("alarmID", note.getAlarmID());
			values.put("dateCreated", now);
			values.put("_id", now);
			// The note takes whatever id insert returns, which is -1 if the insert fails.
			note.setId(sqlDB.insert(MyDatabase.TABLE_NOTES, null, values));
		}
		else
		{
			sqlDB.update(MyDatabase.TABLE_NOTES, values, "_id = ?", new String[] { String.valueOf(note.getId()) });
		}
		sqlDB.close();

		if (note.getReminder() > 0)
		{
			SetRemainder remainder = new SetRemainder(this);
			// A result of -1 is treated as a time already past: the note gets a toast and no
			// alarm.
			if (remainder.getTimeInterval(new Date(note.getReminder()), new Date()) == -1)
			{
				toast("The reminder time has passed; no reminder is set.");
			}
			else
			{
				String title = note.getContent();
				// The alarm title is the first 10 characters of the content, for example "Shopping
				// list" becomes "Shopping l".
				if (title.length() > 10)
					title = title.substring(0, 10);
				remainder.setRemainderForNote(note.getReminder(), note.getAlarmID(), note.getId(), title);
			}
		}
		// Only this note's file is rewritten; loadNotes then refreshes the grid.
		exportDB(note.getId(), false);
		loadNotes();
	}

	void deleteNote(Note note)
	{
		String noteID = String.valueOf(note.getId());
		SQLiteDatabase sqlDB = new MyDatabase(this).getWritableDatabase();
		// The note's row is removed first. Its id is then recorded in deleteList and stored under
		// DELETELIST, so it survives restarts. Last, its XML file is removed.
		sqlDB.delete(MyDatabase.TABLE_NOTES, "_id = ?", new String[] { noteID });
		sqlDB.close();
		deleteList.add(noteID);
		// A new set is stored, so the preferences never hold the live deleteList.
		settings.edit().putStringSet("DELETELIST", new HashSet<String>(deleteList)).commit();
		deleteInternalFile(noteID);
		loadNotes();
	}

	/** Writes each note, or only the note noteID, as <_id>.xml into the sync folder. */
	public void exportDB(Long noteID, boolean showToast)
	{
		// Creates the folder if it is missing and does nothing if it exists.
		new File(syncFolder).mkdirs();
		SQLiteDatabase sqlDB = new MyDatabase(this).getReadableDatabase();
		// A null noteID selects every row; otherwise only the row with that _id.
		Cursor cursor = sqlDB.query(MyDatabase.TABLE_NOTES, null, noteID == null ? null : "_id = ?",
				noteID == null ? null : new String[] { noteID.toString() }, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				// One file per row, named by _id, which overwrites that note's previous file.
				FileOutputStream out = new FileOutputStream(syncFolder + cursor.getLong(cursor.getColumnIndex("_id")) + ".xml");
				XmlSerializer xml = Xml.newSerializer();
				xml.setOutput(out, "UTF-8");
				xml.startDocument("UTF-8", true);
				xml.startTag(null, "Notes").startTag(null, "Note");
				for (int i = 0; i < cursor.getColumnCount(); i++)
				{
					// Null columns are left out. Every other column becomes an element named after
					// it with its text value, e.g. <content>Milk</content>, which is the shape
					// XMLParser reads back.
					if (!cursor.isNull(i))
						xml.startTag(null, cursor.getColumnName(i)).text(cursor.getString(i)).endTag(null, cursor.getColumnName(i));
				}
				xml.endTag(null, "Note").endTag(null, "Notes").endDocument();
				out.close();
			}
			if (showToast)
				toast("Notes exported to " + syncFolder);
		}
		catch (IOException e)
		{
			// An IOException ends the loop, so later rows and the toast are skipped; the cursor
			// and database are still closed below.
			Log.d("MainActivity", "exportDB " + e);
		}
		cursor.close();
		sqlDB.close();
	}

	/**
	 * Reads the backup file at path into the Notes table, inserting or replacing the row that the
	 * file is named after (<_id>.xml), or the row noteID when given, and shows the notes.
	 */
	public void importDB(SQLiteDatabase db, Long noteID, String path)
	{
		try
		{
			List<XMLParserObject> notes = new XMLParser().parse(new FileInputStream(path));
			String name = new File(path).getName();
			// parse returns null for a file without a Notes root; the null check then skips the
			// loop.
			for (int i = 0; notes != null && i < notes.size(); i++)
			{
				ContentValues values = notes.get(i).getValues();
				// Without noteID the id comes from the file name minus its extension, so
				// "1400000000000.xml" gives "1400000000000".
				values.put("_id", noteID != null ? noteID.toString() : name.substring(0, name.lastIndexOf(".")));
				// CONFLICT_REPLACE overwrites an existing row with the same _id instead of
				// failing.
				db.insertWithOnConflict(MyDatabase.TABLE_NOTES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
		}
		catch (IOException e)
		{
			Log.d("MainActivity", "importDB " + e);
		}
		// The grid is reloaded even when reading failed; db belongs to the caller and is not
		// closed here.
		loadNotes();
	}

	public void deleteInternalFile(String noteID)
	{
		// The result is ignored, so a missing file is not an error.
		new File(syncFolder + noteID + ".xml").delete();
	}

	/** After a sync that went through, every note is synced, in its row and its backup file. */
	public void setAlreadySynced(boolean synced)
	{
		// When synced is false, nothing changes except the reload.
		if (synced)
		{
			SQLiteDatabase sqlDB = new MyDatabase(this).getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("synced", 1);
			sqlDB.update(MyDatabase.TABLE_NOTES, values, null, null);
			sqlDB.close();
			// Every file is rewritten so that the files also carry synced = 1.
			exportDB(null, false);
		}
		loadNotes();
	}

	/**
	 * Has the user pick a Google account the first time; then connects to Drive with it and, when
	 * sync is true, syncs the notes.
	 */
	public void connectToDrive(boolean sync)
	{
		if (currentAccountName == null)
		{
			// The chooser asks for an account with the Drive scope; onActivityResult saves the
			// pick and calls connectToDrive(true) again.
			startActivityForResult(GoogleAccountCredential.usingOAuth2(this,
					Collections.singleton("https://www.googleapis.com/auth/drive")).newChooseAccountIntent(),
					REQUEST_ACCOUNT_PICKER);
			return;
		}
		if (mGoogleApiClient == null)
		{
			mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Drive.API)
					.setAccountName(currentAccountName).build();
		}
		// connect is called on every sync press, including with an existing client.
		mGoogleApiClient.connect();
		if (sync)
			new SyncFile(this, settings).getFieList(currentAccountName);
	}

	public GoogleApiClient getGoogleApiClient()
	{
		return mGoogleApiClient;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// An account pick that is cancelled or empty leaves currentAccountName null.
		if (requestCode == REQUEST_ACCOUNT_PICKER)
		{
			if (resultCode == RESULT_OK && data != null)
			{
				currentAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				settings.edit().putString("accountName", currentAccountName).commit();
				connectToDrive(true);
			}
		}
		else if (requestCode == SyncFile.COMPLETE_AUTHORIZATION_REQUEST_CODE)
		{
			// After Drive authorization succeeds, the sync is retried.
			if (resultCode == RESULT_OK)
				connectToDrive(true);
		}
		else if (requestCode == REQUEST_CHANGE_PHOTO)
		{
			// A new background photo is applied at once.
			if (resultCode == RESULT_OK)
				showSelectedTheme();
		}
		else
		{
			// Any unclaimed request code goes to the billing helper.
			inAppBilling.mHelper.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/** Keeps the premium state and hides the Upgrade button. */
	public void setProVersion()
	{
		// Stored under "ProVersion", which onCreate reads to keep the Upgrade button hidden.
		settings.edit().putBoolean("ProVersion", true).commit();
		findViewById(R.id.buttonUpgrade).setVisibility(View.GONE);
	}

	/** Tints the bar's progress and its thumb with color; the track keeps its own. */
	public static void setSeekBarColor(SeekBar seekBar, int color)
	{
		Drawable progress = seekBar.getProgressDrawable();
		// When the bar's drawable is layered, only its progress layer is tinted, so the track
		// keeps its colour; otherwise the whole drawable is tinted.
		if (progress instanceof LayerDrawable)
			progress = ((LayerDrawable) progress).findDrawableByLayerId(android.R.id.progress);
		// SRC_IN keeps the drawable's shape and replaces its colour.
		progress.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		seekBar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	public void toast(String msg)
	{
		// The toast is styled with the current theme.
		CustomToast.showToast(MainActivity.this, msg, theme);
	}
}
