/*
 * Builds a screen-sized wallpaper bitmap on a pool thread when the editor opens, shows it, and
 * writes it to the device wallpaper when the button is pressed. CreateWPBitmapTask reads the
 * intent extras. It then either decodes a local file (edit mode with a path) or downloads the grid
 * item's display URL, and center-crops the result to the screen size stored in UIApplication. The
 * static cancel flag is cleared in onCreate and set by leaveEditor on back or destroy, so a result
 * that arrives after leaving is dropped. leaveEditor also clears the shared edit-mode flag, so the
 * next opening uses the grid path unless edit mode is set again.
 */
package com.symelin;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import helper.ImageHelper;

import java.io.IOException;

/**
 * Makes the wallpaper at screen size, from the user's photo ("imagePath", in edit mode) or from
 * the wallpaper tapped in the grid ("positionInGrid"), shows it and sets it as the wallpaper.
 */
public class ImageSliderEditorActivity extends Activity implements View.OnClickListener {

	// Set when the editor is left; ImageHelper.getBitmapFromURL stops its download on it.
	public static boolean cancelcreateWPBitmapTask;

	ImageView imgWallpaper;
	Button btnSetWallpaper;
	Bitmap wallpaperBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_slider_editor);
		imgWallpaper = (ImageView) findViewById(R.id.imgWallpaper);
		btnSetWallpaper = (Button) findViewById(R.id.btnSetWallpaper);
		btnSetWallpaper.setOnClickListener(this);

		// Reset before the task starts, because the flag is static and an earlier editor's
		// leaveEditor left it true.
		cancelcreateWPBitmapTask = false;
		// THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queuing on the
		// serial default executor.
		new CreateWPBitmapTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	class CreateWPBitmapTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Field initializers run when the task is constructed in onCreate, on the main thread, so
		 * the intent is read there and not in doInBackground.
		 */
		final String imagePath = getIntent().getStringExtra("imagePath");
		/**
		 * Falls back to 0, the first grid item, when the extra is absent.
		 */
		final int positionInGrid = getIntent().getIntExtra("positionInGrid", 0);

		@Override
		protected Bitmap doInBackground(Void... unused) {
			int width = UIApplication.screenWidth;
			int height = UIApplication.screenHeight;
			Bitmap bitmap;
			// Both conditions are needed: edit mode without a path still takes the grid item at
			// positionInGrid.
			if (UIApplication.isEditMode && imagePath != null)
				bitmap = ImageHelper.decodeSampledBitmapFromFile(imagePath, width, height);
			else
				bitmap = ImageHelper.getBitmapFromURL(UIApplication.listOfParsedWallpaperItems.get(positionInGrid).displayURL, width, height);
			// A null from either loader skips the crop and reaches onPostExecute as null, which
			// shows the error toast.
			return bitmap == null ? null : ImageHelper.scaleCenterCrop(bitmap, width, height);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Checked first, so an editor that was left shows no error toast and does not call
			// finish again.
			if (cancelcreateWPBitmapTask)
				return;
			if (bitmap == null) {
				Toast.makeText(ImageSliderEditorActivity.this, getString(R.string.wallpaper_error), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			wallpaperBitmap = bitmap;
			imgWallpaper.setImageBitmap(bitmap);
			btnSetWallpaper.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// If setBitmap throws IOException, the error toast is shown and the editor stays open.
			WallpaperManager.getInstance(this).setBitmap(wallpaperBitmap);
			Toast.makeText(this, getString(R.string.wallpaper_set), Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.wallpaper_error), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
		leaveEditor();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		leaveEditor();
		super.onDestroy();
	}

	/**
	 * Runs from both onBackPressed and onDestroy, so it runs twice on back; setting both flags
	 * again changes nothing.
	 */
	void leaveEditor() {
		cancelcreateWPBitmapTask = true;
		UIApplication.isEditMode = false;
	}
}
