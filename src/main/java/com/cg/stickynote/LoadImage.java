package com.cg.stickynote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class LoadImage {

	/**
	 * Decodes the image at uri, subsampled by the largest power of two that keeps it at least
	 * reqWidth x reqHeight, then scaled down to that size. Returns null when it cannot be read.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Context context, Uri uri, int reqWidth, int reqHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (options.outWidth < 0) {
				return null;
			}

			options.inSampleSize = 1;
			while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
					&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();

			if (bitmap != null && (bitmap.getWidth() > reqWidth || bitmap.getHeight() > reqHeight)) {
				bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
			}
			return bitmap;
		} catch (IOException e) {
			Log.d("LoadImage", "IOException " + e);
			return null;
		}
	}
}
