/*
 * Tests the camera and gallery routes into the editor and the storage permission prompts. Photos
 * are written as JPEGs with an EXIF rotation tag, so the editor's upright turn can be checked by
 * colour. Permission answers arrive as the result of the system's request intent. A gallery pick
 * is answered by a content provider registered under the media authority, which returns the given
 * path in one row. Robolectric shadows supply the camera feature, the storage state and the
 * toasts.
 */
package com.symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import helper.ImageHelper;
import helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PhotoAndPermissionTest extends AppTestBase {

	/**
	 * The one permission requested; answerPermissionRequest pairs it with a single result.
	 */
	static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** A photo, red on its left half and blue on its right, tagged as turned by 90 degrees. */
	static void writeTurnedPhoto(File file, int width, int height) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Blue first, then red only inside the left-half clip: for width 400, columns 0 to 199 are
		// red and 200 to 399 are blue.
		photo.eraseColor(Color.BLUE);
		Canvas canvas = new Canvas(photo);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		// Tagged after compression, so the pixels stay red on the left and blue on the right and
		// only the tag says to turn them.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
	}

	/** Answers the system's permission request as the user would. */
	static void answerPermissionRequest(MainActivity activity, int result) {
		Intent request = shadowOf(activity).getNextStartedActivity();
		// Robolectric delivers the permission answer as the result of the request intent, with
		// names and grant results as extras.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result }));
	}

	static boolean isRed(int color) {
		// Loose thresholds absorb JPEG noise near the colour boundary.
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	@Test
	public void cameraAsksForStorageThenPhotoOpensUprightInEditorAndIsSet() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		activity.findViewById(R.id.camera_btn).performClick();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(101, request.requestCode);

		// Granted in the shadow as well, so later permission checks pass and not only the request
		// callback.
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		answerPermissionRequest(activity, PackageManager.PERMISSION_GRANTED);
		Intent camera = shadowOf(activity).getNextStartedActivity();
		File photo = Utils.getStoreFile(activity);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told to write into the file Utils chose, passed as EXTRA_OUTPUT.
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// Written after the camera intent and before its result, as a camera app would do.
		writeTurnedPhoto(photo, 400, 200);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		Intent editorIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(photo.getAbsolutePath(), editorIntent.getStringExtra("imagePath"));

		ImageSliderEditorActivity editor = ImageSliderEditorActivityTest.openEditor(editorIntent);
		Bitmap wallpaper = editor.wallpaperBitmap;
		// A 90 degree clockwise turn moves the red left half to the top: 400x200 becomes 200x400,
		// red in the top middle and blue at the bottom.
		assertTrue(isRed(wallpaper.getPixel(wallpaper.getWidth() / 2, 0)));
		assertFalse(isRed(wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() - 1)));
		assertTrue(ImageSliderEditorActivityTest.setWallpaper(editor).sameAs(wallpaper));

		// A photo much larger than the screen is decoded subsampled, not at its full size.
		writeTurnedPhoto(photo, 5 * UIApplication.screenWidth, 5 * UIApplication.screenWidth / 2);
		Bitmap sampled = ImageHelper.decodeSampledBitmapFromFile(photo.getAbsolutePath(), UIApplication.screenWidth, UIApplication.screenHeight);
		// Under twice the screen in each dimension shows the decoder sampled the photo down; at
		// full size it would be several times larger.
		assertTrue(sampled.getWidth() < 2 * UIApplication.screenWidth && sampled.getHeight() < 2 * UIApplication.screenHeight);
	}

	@Test
	public void deviceWithoutCameraGetsToast() {
		MainActivity activity = launch();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		activity.findViewById(R.id.camera_btn).performClick();
		assertEquals(activity.getString(R.string.noCamera), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static void pick(MainActivity activity, final String path) {
		activity.findViewById(R.id.gallery_btn).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Any content URI works here; the registered provider answers every query with the path.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Stands in for the device's media provider.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				// The columns are whatever the app asks for; the single row puts the path in the
				// first column.
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[] { path });
				return cursor;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void galleryPickOpensEditorWithTheMediaStorePathAndRefusesUrls() {
		MainActivity activity = launch();
		// The gallery route needs mounted storage and the granted permission, or it shows the
		// storage dialog or a permission request instead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(activity.getApplication()).grantPermissions(STORAGE);
		pick(activity, "/storage/emulated/0/DCIM/photo.jpg");
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageSliderEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("/storage/emulated/0/DCIM/photo.jpg", editor.getStringExtra("imagePath"));
		// Picking from the gallery turns on edit mode for the editor.
		assertTrue(UIApplication.isEditMode);

		// A URL in place of a file path is refused with a toast, and no editor is started.
		pick(activity, "https://example.com/photo.jpg");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.read_from_gallery_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void galleryWithoutMountedStorageSaysSo() {
		MainActivity activity = launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		activity.findViewById(R.id.gallery_btn).performClick();
		// The message is the storage text with the storage state appended.
		assertEquals(activity.getString(R.string.external_storage_message) + Environment.MEDIA_UNMOUNTED,
				message(ShadowAlertDialog.getLatestAlertDialog()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusedPermissionDialogAsksAgainOnYesAndClosesOnNo() {
		MainActivity activity = launch();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity.findViewById(R.id.gallery_btn).performClick();
		PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
		// Denied, with nothing granted in the shadow, which brings up the "Permission denied"
		// dialog.
		answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permission denied", String.valueOf(shadowOf(dialog).getTitle()));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runFor(100);
		// Yes sends a new request, a different object with the same code.
		assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
		assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);

		answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(100);
		// No only closes the dialog.
		assertFalse(dialog.isShowing());
	}
}
