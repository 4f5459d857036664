/*
 * Drives the photo background flow: Photo on the main screen starts ChangePhotoActivity for a
 * result, and that screen asks the gallery to pick an image. The tests feed back a generated PNG,
 * check that it is framed in white and sized to the display, then move, rotate and scale it with
 * synthetic touches. Saving stores the image's path in the main screen's preferences, so both the
 * current and later starts use it as the background. The second test covers cancelling the pick, a
 * file that is not an image and cancelling the save, each of which leaves the theme background.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Native graphics mode gives bitmaps real pixels, so getPixel and sameAs compare actual image
 * data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePhotoTest {

	/**
	 * Set up before each test and read by the tests: the main screen, the intent it sent to the
	 * photo screen (reused to return that screen's result), the photo screen, and the gallery
	 * request that screen sent.
	 */
	MainActivity main;
	Intent photoIntent;
	ChangePhotoActivity photo;
	Intent pick;

	@Before
	public void startFromMainScreen() {
		// The generated picture and the saved image both go under the external storage directory,
		// so storage has to report as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = start();
		main.findViewById(R.id.buttonPhoto).performClick();
		// Robolectric only records the start request, so the photo screen is built by hand with
		// the same intent.
		photoIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		photo = Robolectric.buildActivity(ChangePhotoActivity.class, photoIntent).setup().get();
		// The photo screen asks for a pick while it is being set up, so its next
		// started-for-result intent is the gallery request.
		pick = shadowOf(photo).getNextStartedActivityForResult().intent;
	}

	/** A 600x400 photo file in the gallery. */
	Uri picture() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		// A solid colour lets the test tell the picture's pixels from the white frame.
		bitmap.eraseColor(Color.rgb(200, 30, 30));
		File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(file);
	}

	static MotionEvent event(int action, float... xy) {
		// One pointer is made per x,y pair, with ids 0, 1 and so on. For example,
		// event(ACTION_MOVE, 300, 100, 100, 100) gives two pointers, at (300,100) and at
		// (100,100).
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Sleeping moves the uptime clock on, so each event gets a later time than the one before
		// it.
		SystemClock.sleep(20);
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pickedPhotoIsFramedMovesAndBecomesTheBackground() throws Exception {
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));

		CustomImage sticker = photo.customImageView.selectedPhoto;
		// For a display 600 pixels wide, the frame is 10 and the picture 420, so the framed bitmap
		// is 440 wide.
		int frame = photo.getWindowManager().getDefaultDisplay().getWidth() / 60;
		int width = (int) (photo.getWindowManager().getDefaultDisplay().getWidth() * 0.7f);
		assertEquals(width + 2 * frame, sticker.getPhoto().getWidth());
		// The corner pixel lies in the frame and must be white, while the pixel just inside the
		// frame must be the picture's colour.
		assertEquals(Color.WHITE, sticker.getPhoto().getPixel(0, 0));
		assertEquals(Color.rgb(200, 30, 30), sticker.getPhoto().getPixel(frame + 1, frame + 1));

		CustomImageView view = photo.customImageView;
		float cx = sticker.getCx(), cy = sticker.getCy();
		// A one-finger drag from (50,50) to (80,90) moves the centre by (30,40).
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 80, 90));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 80, 90));
		assertEquals(cx + 30, sticker.getCx(), 0.01);
		assertEquals(cy + 40, sticker.getCy(), 0.01);

		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 100));
		// The second finger goes down at (100,100), with pointer index 1 put into the action's
		// index bits. The fingers start 200 apart horizontally.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 100, 100, 100));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 100, 100, 100));
		// Moving the first finger down by 10 turns the line between the fingers from (200,0) to
		// (200,10), so the angle becomes atan2(10, 200), about 2.86 degrees.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 110, 100, 100));
		assertEquals(Math.toDegrees(Math.atan2(10, 200)), sticker.getAngle(), 0.01);
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 110, 100, 100));
		// Moving the first finger from x 300 to x 500 doubles the gap from about 200 to about 400,
		// so the scale factor must exceed 1.2.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500, 110, 100, 100));
		assertTrue(sticker.getScalefactor() > 1.2f);
		// The first finger lifts: the one that stays drags on from where it is.
		float x = sticker.getCx();
		// The action has no index bits, so the pointer at index 0 lifts. The finger still down
		// then moves from (100,100) to (110,100), and the centre must shift by only 10 rather than
		// jumping.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP, 500, 110, 100, 100));
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 110, 100));
		assertEquals(x + 10, sticker.getCx(), 0.01);

		photo.findViewById(R.id.save_image).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
		// The saved path is read from the "Settings" preferences under ChangePhotoActivity's key,
		// and the file has to be in StickyNote/images.
		String path = main.getSharedPreferences("Settings", 0).getString(ChangePhotoActivity.BACKGROIND_FROM_SDCARD, null);
		File saved = new File(path);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "StickyNote/images"), saved.getParentFile());
		Bitmap expected = BitmapFactory.decodeFile(path);

		// RESULT_OK makes the main screen load the saved file as the parentView background, and a
		// new start must do the same from the stored path.
		shadowOf(main).receiveResult(photoIntent, Activity.RESULT_OK, null);
		assertTrue(((BitmapDrawable) main.findViewById(R.id.parentView).getBackground()).getBitmap().sameAs(expected));
		assertTrue(((BitmapDrawable) start().findViewById(R.id.parentView).getBackground()).getBitmap().sameAs(expected));
	}

	@Test
	public void backingOutCancelOrAFileThatIsNoImageLeavesTheBackground() throws Exception {
		// Cancelling the gallery pick finishes the photo screen at once.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertTrue(photo.isFinishing());

		// Running setup again gives a fresh main screen and photo screen for the next case.
		startFromMainScreen();
		File notAnImage = new File(Environment.getExternalStorageDirectory(), "list.txt");
		Files.write(notAnImage.toPath(), "milk, eggs".getBytes());
		// A text file that does not decode as an image also finishes the photo screen.
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
		assertTrue(photo.isFinishing());

		startFromMainScreen();
		shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture()));
		// Cancelling the save after a valid pick returns RESULT_CANCELED and stores no path, so
		// bg_theme_1 stays as the background.
		photo.findViewById(R.id.save_cancle).performClick();
		assertTrue(photo.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
		shadowOf(main).receiveResult(photoIntent, Activity.RESULT_CANCELED, null);
		assertNull(main.getSharedPreferences("Settings", 0).getString(ChangePhotoActivity.BACKGROIND_FROM_SDCARD, null));
		assertEquals(R.drawable.bg_theme_1, shadowOf(main.findViewById(R.id.parentView).getBackground()).getCreatedFromResId());
	}
}
