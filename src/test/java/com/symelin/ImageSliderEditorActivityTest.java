/*
 * Drives the wallpaper editor in Robolectric. One test opens it from a tapped grid cell and checks
 * the shown bitmap against the served file and against the wallpaper it sets. The same test then
 * checks that a tap without a network brings up the dialog instead. The other test answers a
 * download by hand over a raw socket, presses back while the download waits, and checks that the
 * late result is dropped. The photo tests reuse openEditor and setWallpaper.
 */
package com.symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ListView;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import models.WallpaperItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ImageSliderEditorActivityTest extends AppTestBase {

	static ImageSliderEditorActivity openEditor(Intent intent) throws InterruptedException {
		final ImageSliderEditorActivity editor = Robolectric.buildActivity(ImageSliderEditorActivity.class, intent).setup().get();
		// The bitmap is built on a pool thread, so this polls until onPostExecute has stored it.
		waitUntil(() -> editor.wallpaperBitmap != null);
		return editor;
	}

	/** Sets the editor's wallpaper and returns what the device's wallpaper now is. */
	static Bitmap setWallpaper(ImageSliderEditorActivity editor) {
		editor.findViewById(R.id.btnSetWallpaper).performClick();
		// The success toast shows that setBitmap did not throw IOException.
		assertEquals(editor.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
		return WallpaperManagerShadow.wallpaper;
	}

	@Test
	public void tappedThumbnailOpensEditorThatShowsAndSetsThatWallpaper() throws Exception {
		MainActivity activity = launchGrid();
		ListView list = (ListView) activity.findViewById(R.id.listOfItems);
		list.getChildAt(0).findViewById(R.id.imgRight).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The right cell of the first row holds wallpaper 1.
		assertEquals(1, intent.getIntExtra("positionInGrid", -1));

		ImageSliderEditorActivity editor = openEditor(intent);
		Bitmap wallpaper = editor.wallpaperBitmap;
		assertEquals(UIApplication.screenWidth, wallpaper.getWidth());
		assertEquals(UIApplication.screenHeight, wallpaper.getHeight());
		int served = BitmapFactory.decodeFile("stubs/wallpapers/abstract/wallpaper01.png").getPixel(0, 0);
		// The center-cropped bitmap's middle pixel is expected to match the served file's corner
		// pixel.
		assertEquals(served, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
		assertTrue(setWallpaper(editor).sameAs(wallpaper));

		// Without internet a tap gives the no-internet dialog instead.
		shadowOf(activity.cm).setActiveNetworkInfo(null);
		list.getChildAt(0).findViewById(R.id.imgLeft).performClick();
		AlertDialog dialog = waitForDialog(null);
		assertEquals(activity.getString(R.string.no_internet_msg), message(dialog));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void leavingWhileTheDownloadRunsLeavesNoBitmap() throws Exception {
		try (ServerSocket slowServer = new ServerSocket(0)) {
			// Bounds accept below, so a download that never starts fails the test instead of
			// hanging it.
			slowServer.setSoTimeout(10000);
			// Points the only grid item at this socket, which accepts the connection but sends
			// nothing until the test writes.
			WallpaperItem item = new WallpaperItem(0, null, "http://127.0.0.1:" + slowServer.getLocalPort() + "/w.png", null);
			UIApplication.listOfParsedWallpaperItems = new ArrayList<WallpaperItem>();
			UIApplication.listOfParsedWallpaperItems.add(item);
			ImageSliderEditorActivity editor = Robolectric.buildActivity(ImageSliderEditorActivity.class,
					new Intent().putExtra("positionInGrid", 0)).setup().get();

			try (Socket download = slowServer.accept()) {
				// Back is pressed while the download thread waits for its response, so the cancel
				// flag is set before any bitmap exists.
				editor.onBackPressed();
				byte[] image = Files.readAllBytes(Paths.get("stubs/wallpapers/abstract/wallpaper00.png"));
				OutputStream out = download.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + image.length + "\r\n\r\n").getBytes());
				out.write(image);
				out.flush();
				// An idle pool means doInBackground has returned and its onPostExecute has run or
				// been posted.
				waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
			}
			// No bitmap and no toast show that onPostExecute stopped at the cancel check;
			// isFinishing comes from super.onBackPressed.
			assertNull(editor.wallpaperBitmap);
			assertNull(ShadowToast.getLatestToast());
			assertTrue(editor.isFinishing());
		}
	}
}
