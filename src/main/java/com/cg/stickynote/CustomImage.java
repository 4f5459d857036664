/*
 * Holds one bitmap placed on a canvas by its center point, with a rotation angle in degrees and a
 * uniform scale, and draws it or tests touches against it. drawPhoto and isPointInsideRectangle
 * read the same center, angle and scale, so a hit test matches what was last drawn.
 */
package com.cg.stickynote;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

public class CustomImage {
	private Bitmap photo;

	float cx, cy;
	private float width, height;
	private float angle;
	private float scalefactor=1f;
	private Paint paint = new Paint();

	public CustomImage(Bitmap photo, float cx, float cy) {
		super();
		this.photo = photo;
		this.cx = cx;
		this.cy = cy;
		paint.setAntiAlias(true);
	}

	/**
	 * Rotates and scales about the center, then draws the bitmap with its middle on (cx, cy); save
	 * and restore keep these transforms off later drawing on the canvas.
	 */
	void drawPhoto(Canvas canvas) {	
		
		if (photo == null)
			Log.d("Collage","photo null");
		else {
			canvas.save();
			canvas.rotate(angle, cx, cy);
			canvas.scale(scalefactor,scalefactor,cx,cy);
			canvas.drawBitmap(photo, (float) (cx - photo.getWidth() * 0.5),
					(float) (cy - photo.getHeight() * 0.5), paint);
			canvas.restore();
		}
	}

	boolean isTouched(float px, float py) {
		return isPointInsideRectangle((int) px, (int) py);
	}

	void displacePosition(float dx, float dy) {
		cx += dx;
		cy += dy;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}

	public float getCx() {
		return cx;
	}

	public void setCx(float cx) {
		this.cx = cx;
	}

	public float getCy() {
		return cy;
	}

	public void setCy(float cy) {
		this.cy = cy;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getScalefactor() {
		return scalefactor;
	}

	public void setScalefactor(float scalefactor) {
		this.scalefactor = scalefactor;
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Adds the delta to the current angle rather than replacing it; a step larger than 20 degrees
	 * either way is dropped, so 15 turns the image but 25 leaves it unchanged.
	 */
	public void setAngle(float dAngle) {
		if(!(Math.abs(dAngle)>20)){
		this.angle += dAngle;
		}
	}

	public Paint getPaint() {
		return paint;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	/**
	 * Turns the point back by the image angle about the center, then checks it against the scaled,
	 * unrotated bounds, edges included. Example: a 100 by 50 bitmap at scale 2 centered at (200,
	 * 200) spans x 100 to 300 and y 150 to 250.
	 */
	boolean isPointInsideRectangle(int x,int y)
	{
		double cosVal = Math.cos((-angle) * (Math.PI) / 180);
		double sinVal = Math.sin((-angle) * (Math.PI) / 180);
		double x1 = cx + (x - cx) * (cosVal) - (y - cy) * (sinVal);
		double y1 = cy + (x - cx) * (sinVal) + (y - cy) * (cosVal);
		double left = cx - photo.getWidth()*scalefactor/2;
		double right = cx + photo.getWidth()*scalefactor/2;
		double top = cy - photo.getHeight()*scalefactor/2;
		double bottom = cy + photo.getHeight()*scalefactor/2;
		
		if(left<=x1 && x1<=right && top<=y1 && y1<=bottom)
		{
			return true;
		}
		else
			return false;
	}

}
