/*
 * A view that shows one sticker bitmap and lets the user move, turn and resize it by touch.
 * setSticker wraps the bitmap in a CustomImage centered on the bitmap's own middle. onTouchEvent
 * passes each event to a scale detector and a gesture detector, then drags with one finger or
 * rotates with two, while the scale listener sets the sticker's scale; onDraw draws whatever
 * sticker is current.
 */
package com.cg.stickynote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class CustomImageView extends View {
	/** Custom drawing view **/

	public CustomImage selectedPhoto;
	/**
	 * Last touch position; each move shifts the sticker by the distance from it and then resets
	 * it, so dragging is applied in small steps.
	 */
	float initX, initY;
	ScaleGestureDetector mScaleDetector;
	public static int image_touched = -1;
	/**
	 * Running zoom, not reset by setSticker, so a pinch on a new sticker resumes from this value.
	 */
	float scaleValue = 1;
	public Drawable themeDrawable;
	/**
	 * Angle seen on the previous two-finger move, so each move turns the sticker by the change
	 * only.
	 */
	float preAngle;
	public static boolean edited = false;
	boolean erase;
	Bitmap frame;
	GestureDetector myGestureDetector;
	GestureDetector.SimpleOnGestureListener myGestureListener;
	Activity ctx;
	int selectedSticker = -1;

	public CustomImageView(Context context) {
		super(context);
		init(context);
	}

	void init(Context ctx) {
		mScaleDetector = new ScaleGestureDetector(ctx,
				new ScaleGestureListener());

		myGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
			}

		};
		myGestureDetector = new GestureDetector(ctx, myGestureListener);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (selectedPhoto != null) {
			selectedPhoto.drawPhoto(canvas);
		}
	}

	public void setSticker(Bitmap mySticker) {
		CustomImage customSticker = new CustomImage(mySticker,
				mySticker.getWidth() / 2, mySticker.getHeight() / 2);
		selectedPhoto = customSticker;
		invalidate();

	}

	/**
	 * Scales to the view's current size, so it needs a laid-out view; a zero width or height makes
	 * createScaledBitmap throw.
	 */
	public void setFrame(Bitmap myframe) {
		frame = Bitmap.createScaledBitmap(myframe, getWidth(), getHeight(),
				true);
		invalidate();

	}

	public Drawable getThemeDrawable() {
		return themeDrawable;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		mScaleDetector.onTouchEvent(event);

		myGestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:

			if (selectedPhoto != null) {
				initX = event.getX();
				initY = event.getY();
				invalidate();
				return true;
			} else
				break;

		case MotionEvent.ACTION_UP:
			invalidate();
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// a drag goes on from the finger that stays down
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			initX = event.getX(stays);
			initY = event.getY(stays);
			break;

		case MotionEvent.ACTION_MOVE:

			// one finger drags the sticker, two fingers rotate it
			if (event.getPointerCount() < 2)
				selectedPhoto.displacePosition(event.getX() - initX,
						event.getY() - initY);
			else {
				// From 30 to 35 degrees turns the sticker by 5. preAngle is not reset when a
				// second finger lands, so a first jump over 20 degrees is dropped by setAngle.
				float newAngle = rotationAngle(event);
				selectedPhoto.setAngle(newAngle - preAngle);
				preAngle = newAngle;

			}
			invalidate();
			initX = event.getX();
			initY = event.getY();

		}

		return super.onTouchEvent(event);
	}

	/**
	 * atan2 of the pointer-0 minus pointer-1 offset, in degrees from -180 to 180; pointer 0 at
	 * (10, 10) and pointer 1 at (0, 0) gives 45.
	 */
	private float rotationAngle(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);

		return (float) (Math.toDegrees(radians));
	}

	private class ScaleGestureListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleValue *= detector.getScaleFactor();

			// Example: at 4.0 a pinch factor of 1.5 gives 6.0, clamped to 5.0.
			scaleValue = Math.max(0.5f, Math.min(scaleValue, 5.0f));
			if (selectedPhoto != null)
				selectedPhoto.setScalefactor(scaleValue);
			invalidate();
			return true;
		}
	}
}
