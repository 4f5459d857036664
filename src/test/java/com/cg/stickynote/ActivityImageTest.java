/*
 * Tests ActivityImage, the screen that renders one note as an image. Before each test the app
 * starts with theme 1 and a new note ("Picture me", note colour 6, size 24) is typed into the
 * editor. Pressing Image saves the note and starts ActivityImage; the intent that MainActivity
 * started launches it here. The tests then check the note's colours, size and date, the size,
 * style and alignment dialogs, and the saved PNG with its share and open-folder intents.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityImageTest {

	ActivityImage image;

	@Before
	public void openNoteAsImage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// start and idle come from NoteScreens through the static import.
		MainActivity activity = start();
		((Spinner) activity.findViewById(R.id.spinnerTheme)).setSelection(1);
		idle();
		activity.findViewById(R.id.buttonAdd).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.editTextNote)).setText("Picture me");
		((Spinner) editor.findViewById(R.id.spinnerNoteColor)).setSelection(6);
		((SeekBar) editor.findViewById(R.id.seekBarNoteFontSize)).setProgress(24);
		// The Image button saves the new note first, then starts ActivityImage; the test captures
		// that intent as the next started activity.
		editor.findViewById(R.id.buttonImage).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ActivityImage.class.getName(), started.getComponent().getClassName());
		image = Robolectric.buildActivity(ActivityImage.class, started).setup().get();
		idle();
	}

	TextView text() {
		return (TextView) image.findViewById(R.id.editTextContent);
	}

	String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewMsg)).getText().toString();
	}

	@Test
	public void showsTheNoteInItsColoursFontAndDate() {
		assertTrue(text().getText().toString().startsWith("Picture me \n"));
		// The editor's size bar value of 24 becomes the text size.
		assertEquals(24f, text().getTextSize(), 0.01f);
		assertEquals(Color.parseColor("#aeffad"), ((ColorDrawable) text().getBackground()).getColor());
		assertEquals(Color.parseColor("#259b24"), ((ColorDrawable) image.findViewById(R.id.rltNoteTop).getBackground()).getColor());
		assertEquals(Color.parseColor("#e21e6a"), ((ColorDrawable) image.findViewById(R.id.rltTopHeader).getBackground()).getColor());
		// The expected date uses the English pattern "EEEE, dd/MM/yyyy", matching a note created
		// today.
		String today = new SimpleDateFormat("EEEE, dd/MM/yyyy", Locale.ENGLISH).format(System.currentTimeMillis());
		assertEquals(today, ((TextView) image.findViewById(R.id.textViewCreatedDate)).getText().toString());
	}

	@Test
	public void sizeStyleAndAlignmentDialogsChangeTheText() {
		image.findViewById(R.id.imageButtonFontSize).performClick();
		SeekBar size = (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBarFontSize);
		size.setProgress(40);
		// The listener is called directly because setProgress alone does not report a finished
		// drag; the size is applied only on onStopTrackingTouch.
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		assertEquals(40f, text().getTextSize(), 0.01f);

		image.findViewById(R.id.imageButtonFontStyle).performClick();
		ListView fonts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewFontStyle);
		// The font dialog lists 18 styles; clicking position 12 must change the typeface and
		// record 12 in fontStyle.
		assertEquals(18, fonts.getAdapter().getCount());
		Typeface before = text().getTypeface();
		fonts.performItemClick(null, 12, 12);
		assertNotSame(before, text().getTypeface());
		assertEquals(12, image.fontStyle);

		image.findViewById(R.id.imageButtonFontAlignement).performClick();
		ListView alignments = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listViewTextAlignment);
		// Alignment position 1 is expected to right-align the text.
		alignments.performItemClick(null, 1, 1);
		assertEquals(Gravity.RIGHT, text().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
	}

	/** Whether this process still holds the file open: Linux lists its open files in /proc/self/fd. */
	static boolean isOpen(File file) throws IOException {
		// Each entry in /proc/self/fd is a link to an open file, so resolving it with
		// getCanonicalFile allows comparison with the saved file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalFile().equals(file.getCanonicalFile()))
				return true;
		}
		return false;
	}

	@Test
	public void saveWritesTheScreenAsPngAndSharesCarryTheFile() throws Exception {
		image.findViewById(R.id.buttonSave).performClick();
		assertEquals("Successfully saved", toast());
		File saved = image.file;
		// Saving must have closed its output stream.
		assertFalse(isOpen(saved));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "StickyNotePluse"), saved.getParentFile());
		// second_minute_hour_day_month_year
		assertTrue(saved.getName(), saved.getName().matches("StickyNote_(\\d{1,2}_){5}\\d{4}\\.png"));
		Bitmap png = BitmapFactory.decodeFile(saved.getPath());
		View scroll = image.findViewById(R.id.scrollView1);
		// The PNG has exactly the scroll view's size, so it captures that view.
		assertEquals(scroll.getWidth(), png.getWidth());
		assertEquals(scroll.getHeight(), png.getHeight());

		image.findViewById(R.id.buttonShare).performClick();
		// Sharing wraps the real intent in a chooser, whose EXTRA_INTENT carries the file URI.
		Intent share = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Uri.fromFile(image.file), share.getParcelableExtra(Intent.EXTRA_STREAM));
		// After sharing, image.file points into a ".temp" folder and that file exists.
		assertEquals(".temp", image.file.getParentFile().getName());
		assertTrue(image.file.exists());

		image.findViewById(R.id.buttonShareFB).performClick();
		// Before that app's package is installed, this share only shows the not-installed toast;
		// afterwards the wrapped intent targets that package with the same file.
		assertEquals("Application is not installed", toast());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		shadowOf(image.getPackageManager()).installPackage(facebook);
		image.findViewById(R.id.buttonShareFB).performClick();
		Intent toFacebook = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.facebook.katana", toFacebook.getPackage());
		assertEquals(Uri.fromFile(image.file), toFacebook.getParcelableExtra(Intent.EXTRA_STREAM));

		image.findViewById(R.id.imageButtonOpenFolder).performClick();
		Intent folder = shadowOf(image).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Open Folder also goes through a chooser, wrapping an ACTION_GET_CONTENT intent.
		assertEquals(Intent.ACTION_GET_CONTENT, folder.getAction());
	}
}
