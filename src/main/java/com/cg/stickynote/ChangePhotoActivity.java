/*
 * Lets the user pick a gallery photo, frames it in white, and shows it on a CustomImageView inside
 * relLayout for arranging. The picker opens at once from onCreate, and onActivityResult loads the
 * chosen image, finishing the activity if nothing usable comes back. Saving first deletes the
 * newest file in the images folder, then draws relLayout into a bitmap and writes it as a PNG
 * under the app's images folder. It then stores that path in shared preferences, asks the media
 * scanner to index it, and returns RESULT_OK to the caller.
 */
package com.cg.stickynote;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ChangePhotoActivity extends Activity {

	private static final int PICK_FROM_GALLERY=0;

	Intent intent;
	/**
	 * Begins as the external storage root plus "/" when the object is built; onCreate appends the
	 * app-specific folder.
	 */
	String local_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	String file_name;

	Activity mContext;
	Uri mImageUri;

	public static Bitmap src_bitmap;

	Gallery filters_gallery;
	Gallery frames_gallery;

	Bitmap resultImage;

	boolean saved;

	LinearLayout crop_btns;
	LinearLayout edit_options;

	/**
	 * Shared-preferences key under which the saved image path is stored.
	 */
	public static final String BACKGROIND_FROM_SDCARD="BACKGROIND_FROM_SDCARD";
	SharedPreferences preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_bg);
		mContext=this;
		intent=getIntent();
		preference=getSharedPreferences(Constants.SHRD_SETTINGS, MODE_PRIVATE);
		// local_path becomes the external storage root, then the app name, then "/images/", the
		// folder that the saved file goes into.
		local_path=local_path+getString(R.string.app_name)+"/images/";

		Log.d("pattern", "onCreate MainActivity");
		relLayout = (RelativeLayout)findViewById(R.id.customimageView);

		//show image
		customImageView = new CustomImageView(mContext);
		relLayout.addView(customImageView);

		// The file name is the current time in milliseconds plus ".png", so files written later
		// sort after earlier ones by name.
		file_name=System.currentTimeMillis()+".png";
		Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(i,PICK_FROM_GALLERY);

		ImageButton save_image = (ImageButton)findViewById(R.id.save_image);
		ImageButton save_cancel = (ImageButton)findViewById(R.id.save_cancle);

		save_image.setOnClickListener(buttonClickListner);
		save_cancel.setOnClickListener(buttonClickListner);
	}

	View.OnClickListener buttonClickListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.save_image:
				// Removes the most recently modified file in the folder before writing the new
				// one, then renders the whole layout at its current size so the saved image
				// matches what is on screen.
				deleteLatest();
				resultImage = Bitmap.createBitmap(relLayout.getWidth(),relLayout.getHeight(),Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(resultImage);
				relLayout.draw(canvas);
				save();
				finish();
				break;

			case R.id.save_cancle:
				finish();
				break;
			}
		}
	};

	public CustomImageView customImageView;
	RelativeLayout relLayout;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Backing out of the picker gives no data, and the activity closes.
		if(imageReturnedIntent == null) {
			finish();
		} else {
			Uri selectedImage = null;
			switch (requestCode) {
			case PICK_FROM_GALLERY:
				if(resultCode == RESULT_OK){
					Log.d("test", "image from gallery");
					selectedImage = imageReturnedIntent.getData();
				}
				break;
			}

			Log.d("test", "image from gallery url "+selectedImage);
			Bitmap phoBitmap = getPhoto(selectedImage);

			if(phoBitmap != null) {
				src_bitmap = phoBitmap;
				customImageView.setSticker(src_bitmap);
			} else { 
				finish();
			}
		}
	}

	/**
	 * Reads only the image bounds first, then reopens the stream and asks LoadImage for a bitmap
	 * scaled to fit the screen. Returns null if the URI cannot be opened or decoding fails.
	 */
	Bitmap getPhoto(Uri selectedImage) {
		Bitmap phoBitmap = null;

		InputStream imageStream = null;
		try {
			imageStream = mContext.getContentResolver().openInputStream(selectedImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		// read only the image size first
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream , null, options);
		int imageWidth = options.outWidth; 
		int imageHeight = options.outHeight;
		Log.d("test", "File image without load "+imageWidth+" , "+imageHeight);

		try {
			// the stream read for the size is spent; the one opened anew is closed below
			imageStream.close();
			imageStream = mContext.getContentResolver().openInputStream(selectedImage);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Landscape images are sized to 70% of the display width, e.g. a 3000x2000 photo on a
		// 1080-wide display gets scale 756/3000 = 0.252 and a requested size of 756x504.
		if(imageWidth > imageHeight) {
			if(imageWidth > 0.7f) {

				float scale = (mContext.getWindowManager().getDefaultDisplay().getWidth() * 0.7f)/imageWidth; 
				phoBitmap = LoadImage.decodeSampledBitmapFromResource(mContext, selectedImage,(int)(imageWidth*scale),(int)(imageHeight*scale));
			} else {
				phoBitmap = LoadImage.decodeSampledBitmapFromResource(mContext, selectedImage,imageWidth,imageHeight);
			}
		} else {
			// Portrait and square images taller than 40% of the display height are scaled to that
			// height, e.g. 1000x2000 on a 1920-high display gives 768/2000 = 0.384 and a request
			// of 384x768; shorter ones keep their size.
			if(imageHeight > (mContext.getWindowManager().getDefaultDisplay().getHeight()* 0.4f) ) { 
				float scale = (mContext.getWindowManager().getDefaultDisplay().getHeight()* 0.4f)/imageHeight; 
				phoBitmap = LoadImage.decodeSampledBitmapFromResource(mContext, selectedImage,(int)(imageWidth*scale),(int)(imageHeight*scale));
			} else {
				phoBitmap = LoadImage.decodeSampledBitmapFromResource(mContext, selectedImage,imageWidth,imageHeight);
			}
		}

		if (imageStream != null) {
			try {
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if(phoBitmap == null)
			return null;

		// draw the photo on a white frame
		Display display = mContext.getWindowManager().getDefaultDisplay();
		// The border is display width divided by 60 with integer division, e.g. 1080 gives 18
		// pixels, so the framed image is 36 pixels wider and taller than the photo.
		float boundry = display.getWidth()/60;
		Bitmap image = Bitmap.createBitmap((int)(phoBitmap.getWidth() + boundry*2), (int)(phoBitmap.getHeight() + boundry*2), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(phoBitmap, boundry, boundry, new Paint());
		return image;
	}

	void save(){
		saved=saveBitmapToSDCard(resultImage);
		if(saved){
			// The toast, the stored path and RESULT_OK happen only after the PNG was written
			// successfully; otherwise the caller gets no result set here.
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			// scan the image so that it is shown in gallery
			scanNewImageAdded();	
			
			// commit writes the preference synchronously before the activity finishes.
			preference.edit().putString(BACKGROIND_FROM_SDCARD,local_path+file_name).commit();
			Toast.makeText(mContext,"Pic Saved in: "+local_path+"/"+file_name,Toast.LENGTH_LONG).show();
			setResult(Activity.RESULT_OK, intent);
		}else{
			Log.d("check","image not saved");
		}
	}

	private void scanNewImageAdded() {
		Log.i("check", "adding image to media store...");
		// The instance initializer connects as soon as the client is created; the scan starts only
		// after the connection callback and disconnects once the scan completes.
		new MediaScannerConnection.MediaScannerConnectionClient() {
			MediaScannerConnection con = new MediaScannerConnection(mContext, this);	
			{
				con.connect();
				Log.i("check", "Connection to MediaStore created...");
			}
			public void onMediaScannerConnected() {
				con.scanFile(local_path+file_name, "image/png");
				Log.i("check", "mImageSavePath scanning started..."+local_path+file_name);
			}
			public void onScanCompleted(String path, Uri uri) {
				con.disconnect();
				Log.i("check", "scanning completed...");
			}
		};	
	}

	boolean saveBitmapToSDCard(Bitmap image){
		// Writing is attempted only when external storage is mounted; otherwise a toast asks for
		// an SD card and false is returned.
		boolean sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if(sdCardExist){
			FileOutputStream out_stream;
			File  outPutFolder = new File(local_path);
			if(!outPutFolder.exists()){
				Log.d("check","directry doesnot exist");
				outPutFolder.mkdirs();
			}else{
				Log.d("check","directry exist");
			}
			try {
				out_stream = new FileOutputStream(local_path+file_name);
				// PNG is lossless, so the quality value 100 has no effect; the method returns
				// whether compress succeeded.
				boolean success = image.compress(Bitmap.CompressFormat.PNG, 100, out_stream);
				out_stream.flush();
				out_stream.close();
				return success;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Log.d("check","FileNotFoundException"+e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("check","IOException"+e.getMessage());
			}catch (Exception e) {
				e.printStackTrace();
				Log.d("check","Exception"+e.getMessage());
			}
		}else{
			Toast.makeText(this,"Please insert SD Card",Toast.LENGTH_LONG).show();
		}
		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	/**
	 * Sorts the folder by last-modified time, newest first, and deletes only that one file; a
	 * missing or empty folder deletes nothing.
	 */
	public void deleteLatest() {
		File boundryImagesFolder = new File(local_path);
		Log.d("check","file name in folder :  "+boundryImagesFolder.toString());
		File[] files = boundryImagesFolder.listFiles();

		if (files != null && files.length>0) {
			Log.d("check","List of files is: "+ files.toString());
			// newest file first
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File o1, File o2) {

					if (o1.lastModified() > o2.lastModified()) {
						return -1;
					} else if (o1.lastModified() < o2.lastModified()) {
						return 1;
					} else {
						return 0;
					}
				}

			});
			Log.d("check","Count of the FILES AFTER DELETING ::"+ files.length);
			files[0].delete();
		}
	}
}
