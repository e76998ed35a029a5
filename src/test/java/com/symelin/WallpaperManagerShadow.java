package com.symelin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the bitmap set as the wallpaper. Robolectric's own shadow of WallpaperManager names a
 * class that SDK 35 lacks, so it cannot be loaded there.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {

	/**
	 * Static, so the last bitmap set stays here across tests until overwritten.
	 */
	static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		// Nonzero, since the framework returns a wallpaper id on success and 0 on failure.
		return 1;
	}
}
