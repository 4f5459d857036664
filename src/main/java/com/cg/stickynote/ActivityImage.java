/*
 * Shows one stored note as a styled card and lets the user save or share that card as a PNG image.
 * onCreate reads the theme index from the settings preferences and loads the note row whose id
 * arrives as the intent extra "noteID". It then uses the row's font, color and date values as
 * indexes and inputs to style the views. The alignment, font style and size dialogs change the
 * fields seletedAlignment, fontStyle and fontSize and restyle the text view in memory only. The
 * save and share buttons both call createBitmap, which renders scrollView1 to a file and leaves
 * its path in the shared field file for the share handlers to read.
 */
package com.cg.stickynote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Must be started with an intent carrying a long extra named noteID, because onCreate reads it
 * from getExtras() without checking.
 */
public class ActivityImage extends Activity
{
	ImageView imageViewStickyNotes;

	RelativeLayout rltNoteTop, rltNoteBottom, parentView, rltTopHeader;

	ScrollView scrollView1;

	ImageButton btnFontSize, btnFontStyle, btnTextAlignment, btnSave,
			btnShare, btnShareFB, imageButtonOpenFolder;

	/**
	 * Index into the alignment list in the order Left, Right, Center. The alignment adapter also
	 * compares it with each row position to decide where the tick goes.
	 */
	int seletedAlignment = 0;

	String content;

	/**
	 * bgNote indexes listDialogGBColorCodes (0 to 7) and fontStyle indexes listFontStyles (0 to
	 * 17). theme indexes the MainActivity theme arrays. colorTheme holds the parsed color used to
	 * tint dialogs and buttons.
	 */
	int bgNote, fontColor, fontSize, fontStyle, theme, colorTheme, synced;

	/**
	 * dateUpdated is passed to SimpleDateFormat.format, which treats a Number as milliseconds
	 * since the epoch.
	 */
	long dateUpdated, noteId;

	TextView textViewCreatedDate, edtContent;

	/**
	 * One instance of each drawable is shared, so a color filter set on it shows on every view
	 * that uses it.
	 */
	Drawable buttons, tick;

	/**
	 * Entry 0 is the keyword "Default". Every other entry is a file name that is loaded from the
	 * fonts/ asset folder.
	 */
	List<String> listFontStyles = new ArrayList<String>();

	List<ColorSet> listDialogGBColorCodes = new ArrayList<ColorSet>();

	/**
	 * Replaced by each createBitmap call that reaches storage, even when writing then fails. The
	 * share handlers read it only after a result of 1.
	 */
	File file = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_export_image);

		// Theme index from the settings preferences; it is 0 when nothing is stored.
		theme = getSharedPreferences(Constants.SHRD_SETTINGS, MODE_PRIVATE).getInt(Constants.SELECTED_THEME, 0);

		buttons = getResources().getDrawable(R.drawable.buttons);

		tick = getResources().getDrawable(R.drawable.icon_seleted);

		// initIds has to run before showSelectedTheame, which uses the buttons and layouts it
		// looks up. Both lists also have to be filled before the note's stored indexes are read
		// into them below.
		initIds();
		addFontToList();
		initializeDialogBGColors();

		showSelectedTheame();

		noteId = getIntent().getExtras().getLong("noteID");

		SQLiteDatabase sqlDB = new MyDatabase(ActivityImage.this)
				.getReadableDatabase();

		// The selection is built by concatenating the numeric id: noteId 42 gives " _id =42". "*"
		// returns every column, so getColumnIndex can find each one by name.
		Cursor cursor = sqlDB.query(MyDatabase.TABLE_NOTES, new String[] { "*" }, " _id ="
				+ noteId, null, null, null, null);

		// When no row matches, the fields keep their earlier values, which are zero on a fresh
		// instance. That means color set 0, the Default font and text size 0.
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();

			content = cursor.getString(cursor.getColumnIndex("content"));

			bgNote = cursor.getInt(cursor.getColumnIndex("bgNote"));

			fontColor = cursor.getInt(cursor.getColumnIndex("fontColor"));

			fontSize = cursor.getInt(cursor.getColumnIndex("fontSize"));

			fontStyle = cursor.getInt(cursor.getColumnIndex("fontStyle"));

			dateUpdated = cursor.getLong(cursor.getColumnIndex("dateUpdated"));

			synced = cursor.getInt(cursor.getColumnIndex("synced"));
		}
		cursor.close();
		sqlDB.close();

		// font
		Typeface font;
		// For example, fontStyle 12 loads fonts/Pacifico.ttf, while 0 maps to the built-in sans
		// serif. An index outside 0 to 17 throws IndexOutOfBoundsException.
		if (listFontStyles.get(fontStyle).equalsIgnoreCase("Default"))
			font = Typeface.SANS_SERIF;
		else
		{
			font = Typeface.createFromAsset(getAssets(), "fonts/"
					+ listFontStyles.get(fontStyle));
		}
		edtContent.setTypeface(font);

		// setTextSize with a plain number uses scaled pixels (sp).
		edtContent.setTextSize(fontSize);
		// Adds four blank lines after the note text, and they become part of the captured image.
		edtContent.setText(content + " \n" + " \n" + " \n" + " \n");

		// Picks the note's header/body color pair. For example, bgNote 4 gives header "#ffcf00"
		// and body "#ffe884".
		String headerColor = listDialogGBColorCodes.get(bgNote)
				.getHeaderColor();

		String bodyColor = listDialogGBColorCodes.get(bgNote).getBodyColor();

		Log.i("date", "dateUpdated = " + dateUpdated);

		// Prints the full English weekday name, then day/month/four-digit year, regardless of the
		// device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd/MM/yyyy",
				Locale.ENGLISH);

		textViewCreatedDate.setText(sdf.format(dateUpdated));

		// The top and bottom strips share the header color, and the text area gets the body color.
		rltNoteTop.setBackgroundColor(Color.parseColor(headerColor));

		edtContent.setBackgroundColor(Color.parseColor(bodyColor));

		rltNoteBottom.setBackgroundColor(Color.parseColor(headerColor));
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Applies the theme chosen in settings. The theme index selects both the background resource
	 * and the accent color from MainActivity's arrays.
	 */
	public void showSelectedTheame()
	{
		colorTheme = Color.parseColor(MainActivity.theme_color_array[theme]);

		parentView.setBackgroundResource(MainActivity.bgThemes[theme]);

		rltTopHeader.setBackgroundColor(colorTheme);

		// SRC_IN keeps the drawable's shape and alpha but replaces its pixels with the theme
		// color.
		buttons.setColorFilter(colorTheme, PorterDuff.Mode.SRC_IN);

		tick.setColorFilter(colorTheme, PorterDuff.Mode.SRC_IN);

		// All six buttons get the same tinted drawable instance.
		btnFontSize.setBackgroundDrawable(buttons);
		btnTextAlignment.setBackgroundDrawable(buttons);
		btnFontStyle.setBackgroundDrawable(buttons);
		btnSave.setBackgroundDrawable(buttons);
		btnShare.setBackgroundDrawable(buttons);
		btnShareFB.setBackgroundDrawable(buttons);
	}

	public void initIds()
	{
		imageButtonOpenFolder = (ImageButton) findViewById(R.id.imageButtonOpenFolder);
		imageButtonOpenFolder.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openFolder();
			}
		});

		scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		btnSave = (ImageButton) findViewById(R.id.buttonSave);
		btnSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any argument other than -1 writes into the visible StickyNotePluse folder rather
				// than its .temp subfolder. Every value createBitmap can return has a message
				// here.
				int result = createBitmap(1);

				switch (result)
				{
				case 1:
					toast("Successfully saved");
					break;
				case -1:
					toast("SDCard not available.");
					break;
				case -2:
					toast("Problem in creating file.");
					break;
				case -3:
					toast("Operation failed.");
					break;
				}

			}
		});
		btnShareFB = (ImageButton) findViewById(R.id.buttonShareFB);
		btnShareFB.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (edtContent.getText().toString().length() > 0)
				{

					ApplicationInfo info = null;

					try
					{
						// getApplicationInfo throws NameNotFoundException when the named package
						// is not installed. info then stays null, and the else branch below shows
						// "Application is not installed".
						info = getPackageManager().getApplicationInfo(
								"com.facebook.katana", 0);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
					}

					if (info != null)
					{
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);

						// setPackage limits the send intent to that single package, so the chooser
						// can only offer it.
						sharingIntent.setPackage("com.facebook.katana");

						// -1 writes into the .temp subfolder. The share then reads the path back
						// from the file field.
						int result = createBitmap(-1);

						switch (result)
						{
						case 1:

							// Starts the share only when the write produced a file that exists on
							// disk.
							if (file != null && file.exists())
							{
								Uri screenshotUri = Uri.fromFile(file);
								sharingIntent.setType("image/png");
								sharingIntent.putExtra(Intent.EXTRA_STREAM,
										screenshotUri);
								startActivity(Intent.createChooser(
										sharingIntent, "Share to facebook"));
							}

							break;
						case -1:
							toast("SDCard not available.");
							break;
						case -2:
							toast("Problem in creating file.");
							break;
						case -3:
							toast("Operation failed.");
							break;
						}
					}
					else
					{
						toast("Application is not installed");
					}
				}
			}
		});

		btnShare = (ImageButton) findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (edtContent.getText().toString().length() > 0)
				{
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);

					// This intent has no package set, so the chooser lists every app that accepts
					// image/png.
					int result = createBitmap(-1);

					switch (result)
					{
					case 1:

						if (file != null && file.exists())
						{
							Uri screenshotUri = Uri.fromFile(file);
							sharingIntent.setType("image/png");
							sharingIntent.putExtra(Intent.EXTRA_STREAM,
									screenshotUri);
							startActivity(Intent.createChooser(sharingIntent,
									"Share to facebook"));
						}

						break;
					case -1:
						toast("SDCard not available.");
						break;
					case -2:
						toast("Problem in creating file.");
						break;
					case -3:
						toast("Operation failed.");
						break;
					}
				}
				else
				{
					toast("blank image can not share");
				}
			}
		});

		textViewCreatedDate = (TextView) findViewById(R.id.textViewCreatedDate);

		btnFontSize = (ImageButton) findViewById(R.id.imageButtonFontSize);
		btnFontSize.setOnClickListener(mFontSizeListener);

		btnFontStyle = (ImageButton) findViewById(R.id.imageButtonFontStyle);
		btnFontStyle.setOnClickListener(mFontStyleListener);

		btnTextAlignment = (ImageButton) findViewById(R.id.imageButtonFontAlignement);
		btnTextAlignment.setOnClickListener(mTextAlignmentListener);

		edtContent = (TextView) findViewById(R.id.editTextContent);

		rltNoteTop = (RelativeLayout) findViewById(R.id.rltNoteTop);
		rltNoteBottom = (RelativeLayout) findViewById(R.id.rltNoteBottom);
		rltTopHeader = (RelativeLayout) findViewById(R.id.rltTopHeader);
		imageViewStickyNotes = (ImageView) findViewById(R.id.imageViewStickyNotes);
		parentView = (RelativeLayout) findViewById(R.id.parentView);
	}

	public void openFolder()
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

		// Points at the same StickyNotePluse folder under external storage that createBitmap
		// writes to, and asks for any image type.
		Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()
				+ "/StickyNotePluse/"));

		intent.setDataAndType(uri, "image/*");
		startActivity(Intent.createChooser(intent, "Open folder"));
	}

	// Returns 1 on success, -1 without external storage, -2 if the file could
	// not be created and -3 if the image could not be written.
	public int createBitmap(int fileType)
	{
		int result = 0;

		// Builds the scroll view's drawing cache. getDrawingCache returns null when the cache
		// could not be built, and that is reported as -2.
		scrollView1.setDrawingCacheEnabled(true);

		scrollView1.buildDrawingCache();

		Bitmap bmp = scrollView1.getDrawingCache();

		if (bmp == null)
		{
			result = -2;
		}
		else
		{

			// Scales to the scroll view's own width and height. Passing false turns off bilinear
			// filtering.
			bmp = Bitmap.createScaledBitmap(bmp, scrollView1.getWidth(),
					scrollView1.getHeight(), false);

			File sdCard = Environment.getExternalStorageDirectory();

			// Only the existence of the storage root is checked; when it is missing the result is
			// -1.
			if (sdCard.exists())
			{
				Calendar calendar = Calendar.getInstance();
				// Seconds, minutes, hour, day, month and year, each apart: 5 seconds and 30 minutes
				// give "5_30". MONTH is zero-based. At hour 14, day 9 and month index 2, the name
				// starts "5_30_14_9_2_". Saves within the same second share a name.
				String filename = calendar.get(Calendar.SECOND) + "_"
						+ calendar.get(Calendar.MINUTE) + "_"
						+ calendar.get(Calendar.HOUR_OF_DAY) + "_"
						+ calendar.get(Calendar.DATE) + "_"
						+ calendar.get(Calendar.MONTH) + "_"
						+ calendar.get(Calendar.YEAR);

				File dir;

				// Only -1 selects the .temp subfolder; every other value uses the main folder.
				if (fileType == -1)
				{
					dir = new File(sdCard + "/StickyNotePluse/.temp");
				}
				else
				{
					dir = new File(sdCard + "/StickyNotePluse/");
				}

				// Creates the folder and any missing parents.
				dir.mkdirs();

				// The file field is replaced here before anything is written, so it names the new
				// path even if a later step fails.
				file = new File(dir + "/StickyNote_" + filename + ".png");
				try
				{
					// A failure here is only logged. FileOutputStream below then tries to open the
					// path itself, and if that fails too the result is -2. An existing file with
					// the same name is overwritten.
					file.createNewFile();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}

				// try-with-resources closes the stream even when compress throws.
				try (FileOutputStream fos = new FileOutputStream(file))
				{
					// PNG is lossless, so the quality value 100 has no effect on the output.
					boolean isSaved = bmp.compress(Bitmap.CompressFormat.PNG,
							100, fos);
					if (isSaved)
					{
						result = 1;
					}
					else
					{
						result = -3;
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					result = -2;
				}
				catch (IOException e)
				{
					// closing failed, so the image may not be whole
					e.printStackTrace();
					result = -3;
				}
			}
			else
			{
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Eight header/body pairs, at indexes 0 to 7, which are the values bgNote can take. Reordering
	 * them changes the colors of stored notes.
	 */
	public void initializeDialogBGColors()
	{
		listDialogGBColorCodes.add(new ColorSet("#3f51b5", "#c5ceff"));
		listDialogGBColorCodes.add(new ColorSet("#9e1bbb", "#ec95ff"));
		listDialogGBColorCodes.add(new ColorSet("#e21e6a", "#ffb4d1"));
		listDialogGBColorCodes.add(new ColorSet("#ff5722", "#ffcab9"));
		listDialogGBColorCodes.add(new ColorSet("#ffcf00", "#ffe884"));
		listDialogGBColorCodes.add(new ColorSet("#5677f4", "#b5c4ff"));
		listDialogGBColorCodes.add(new ColorSet("#259b24", "#aeffad"));
		listDialogGBColorCodes.add(new ColorSet("#e51c23", "#ffabae"));
	}

	/**
	 * Turns seletedAlignment into text gravity. Values other than 0, 1 and 2 fall back to left.
	 */
	public void changeAlignmentOfText()
	{
		switch (seletedAlignment)
		{
		case 0:
			edtContent.setGravity(Gravity.TOP);
			edtContent.setGravity(Gravity.LEFT);
			break;
		case 1:
			edtContent.setGravity(Gravity.TOP);
			edtContent.setGravity(Gravity.RIGHT);
			break;
		case 2:
			edtContent.setGravity(Gravity.TOP);
			edtContent.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
		default:
			edtContent.setGravity(Gravity.TOP);
			edtContent.setGravity(Gravity.LEFT);
			break;
		}
	}

	/**
	 * Builds a new dialog on each click. The list order Left, Right, Center defines the indexes
	 * stored in seletedAlignment.
	 */
	private OnClickListener mTextAlignmentListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final Dialog dialog = new Dialog(ActivityImage.this,
					R.style.TransparentDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_text_alignment);
			dialog.show();

			ListView listView = (ListView) dialog
					.findViewById(R.id.listViewTextAlignment);

			LinearLayout linearLayout1 = (LinearLayout) dialog
					.findViewById(R.id.linearLayout1);
			linearLayout1.setBackgroundColor(colorTheme);

			TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);

			textView1.setTextColor(colorTheme);

			List<String> list = new ArrayList<String>();
			list.add("Left");
			list.add("Right");
			list.add("Center");

			listView.setAdapter(new TextAlignmentAdapter(list));
			listView.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The row position is used directly as the alignment index, so it must match
					// the list order above.
					seletedAlignment = position;
					changeAlignmentOfText();

					dialog.dismiss();
				}
			});
		}
	};

	/**
	 * Lists the alignment names and marks the current one with the tinted tick. getItem and
	 * getItemId both return the position.
	 */
	class TextAlignmentAdapter extends BaseAdapter
	{
		List<String> list;

		ImageView imgSelected;

		TextView txtName;

		public TextAlignmentAdapter(List<String> list)
		{
			this.list = list;
		}

		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(ActivityImage.this).inflate(
						R.layout.list_layout_alignment, null);
			}

			txtName = (TextView) convertView
					.findViewById(R.id.textViewAlignmentName);
			imgSelected = (ImageView) convertView
					.findViewById(R.id.imageViewTextAlignmentSelected);

			txtName.setText(list.get(position));

			// Recycled rows may already hold the tick, so both branches set the image explicitly.
			if (position == seletedAlignment)
			{
				imgSelected.setImageDrawable(tick);
			}
			else
			{
				imgSelected.setImageResource(R.drawable.icon_non_selected);
			}

			return convertView;
		}
	}

	private OnClickListener mFontStyleListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showFontStyleDialog(edtContent);
		}
	};

	/**
	 * Applies the chosen font to the text view passed in and records its index in fontStyle.
	 */
	public void showFontStyleDialog(final TextView editTextContent)
	{
		final Dialog dialog = new Dialog(ActivityImage.this,
				R.style.TransparentDialog);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.dialog_font_style);
		dialog.show();

		TextView textView1 = (TextView) dialog.findViewById(R.id.textView1);

		textView1.setTextColor(colorTheme);

		ImageView font_style_line = (ImageView) dialog
				.findViewById(R.id.font_style_line);

		font_style_line.setBackgroundColor(colorTheme);

		ListView listView = (ListView) dialog
				.findViewById(R.id.listViewFontStyle);

		FontStyleAdapter adapter = new FontStyleAdapter();

		listView.setAdapter(adapter);
		// Scrolls the list so the current font is in view when the dialog opens.
		listView.setSelection(fontStyle);
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				toast("font style " + listFontStyles.get(position));

				// The row position is the index into listFontStyles, and it is the same value that
				// onCreate reads from the note.
				fontStyle = position;
				Typeface font;
				if (listFontStyles.get(position).equalsIgnoreCase("Default"))
					editTextContent.setTypeface(Typeface.SANS_SERIF);
				else
				{
					font = Typeface.createFromAsset(getAssets(), "fonts/"
							+ listFontStyles.get(position));
					editTextContent.setTypeface(font);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Shows each font name drawn in its own typeface, with a tick on the current fontStyle.
	 */
	class FontStyleAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return listFontStyles.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The holder is created only when a row is first inflated. Recycled rows reuse it
			// through the view tag and skip the findViewById lookups.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(ActivityImage.this).inflate(
						R.layout.list_layout_font_styles, null);

				ViewHolder holder = new ViewHolder();

				holder.txtName = (TextView) convertView
						.findViewById(R.id.textViewFontName);
				holder.imgSelected = (ImageView) convertView
						.findViewById(R.id.imageViewSelected);

				holder.imgSelected.setBackgroundDrawable(tick);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.imgSelected.setBackgroundDrawable(tick);

			Typeface font;

			if (listFontStyles.get(position).equalsIgnoreCase("Default"))
				font = Typeface.SANS_SERIF;
			else
			{

				// The typeface is loaded from assets again each time a row is bound.
				font = Typeface.createFromAsset(getAssets(), "fonts/"
						+ listFontStyles.get(position));
			}
			holder.txtName.setTypeface(font);
			holder.txtName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
			holder.txtName.setText(listFontStyles.get(position));

			// The tick's visibility is set both ways because recycled rows keep their earlier
			// state.
			if (fontStyle == position)
			{
				holder.imgSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.imgSelected.setVisibility(View.GONE);
			}
			return convertView;
		}

		class ViewHolder
		{
			TextView txtName;
			ImageView imgSelected;

		}
	}

	private OnClickListener mFontSizeListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			showTextSizeDialog(edtContent);
		}
	};

	/**
	 * fontSize is updated on every seek bar change, but the text view is resized only when the
	 * user releases the thumb.
	 */
	public void showTextSizeDialog(final TextView editTextContent)
	{
		final Dialog dialog = new Dialog(ActivityImage.this,
				R.style.TransparentDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_font_size);
		dialog.show();

		final TextView txtFontSize = (TextView) dialog
				.findViewById(R.id.textViewTextSize);
		txtFontSize.setText("" + fontSize);

		TextView textView1 = (TextView) dialog.findViewById(R.id.textView);

		textView1.setTextColor(colorTheme);

		TextView textViewTextSize = (TextView) dialog
				.findViewById(R.id.textViewTextSize);

		textViewTextSize.setTextColor(colorTheme);

		ImageView fontsize_line = (ImageView) dialog
				.findViewById(R.id.fontsize_line);

		fontsize_line.setBackgroundColor(colorTheme);

		SeekBar seekBarFontSize = (SeekBar) dialog
				.findViewById(R.id.seekBarFontSize);

		MainActivity.setSeekBarColor(seekBarFontSize, colorTheme);

		// The seek bar's value is the text size itself, from 0 to 100.
		seekBarFontSize.setProgress(fontSize);

		seekBarFontSize.setMax(100);

		seekBarFontSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Applies the last fontSize recorded by onProgressChanged, so the text does not
				// resize while dragging.
				editTextContent.setTextSize(fontSize);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser)
			{
				txtFontSize.setText(progress + "");
				// The label and the field follow the thumb as it moves.
				fontSize = progress;
			}
		});
	}

	public void toast(String msg)
	{
		// Passes the theme index so the toast matches the current theme.
		CustomToast.showToast(ActivityImage.this, msg, theme);
	}

	public void addFontToList()
	{
		// The order sets the fontStyle indexes that notes store, so inserting or reordering
		// entries changes which font existing notes show.
		listFontStyles.add("Default");
		listFontStyles.add("Architects_Daughter.ttf");
		listFontStyles.add("Blokletters_Balpen.ttf");
		listFontStyles.add("burnstown_dam.otf");
		listFontStyles.add("Calluna-Regular.otf");
		listFontStyles.add("Capture_it.ttf");
		listFontStyles.add("COLLEGE.ttf");
		listFontStyles.add("Flux_Architect_Regular.ttf");
		listFontStyles.add("GoodDog.otf");
		listFontStyles.add("hand_drawn.ttf");
		listFontStyles.add("junkos_typewriter.ttf");
		listFontStyles.add("League_Gothic.otf");
		listFontStyles.add("Pacifico.ttf");
		listFontStyles.add("SCRATCHM.ttf");
		listFontStyles.add("SEASRN__.ttf");
		listFontStyles.add("ShortStack_Regular.otf");
		listFontStyles.add("Sofia-Regular.otf");
		listFontStyles.add("Ubuntu-Title.ttf");
	}

	/**
	 * A header color and a body color, as strings that Color.parseColor accepts.
	 */
	class ColorSet
	{
		String headerColor, bodyColor;

		public ColorSet(String headerColor, String bodyColor)
		{
			this.headerColor = headerColor;
			this.bodyColor = bodyColor;
		}

		public String getHeaderColor()
		{
			return headerColor;
		}

		public String getBodyColor()
		{
			return bodyColor;
		}
	}
}
