package com.symelin;

import android.app.Application;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import models.WallpaperItem;

/**
 * Holds the state shared by the grid and the editor: the parsed wallpapers, whether the editor
 * works on the user's own photo, and the screen size. Sets up Universal Image Loader.
 */
public class UIApplication extends Application {

	public static ArrayList<WallpaperItem> listOfParsedWallpaperItems;
	public static boolean isEditMode;
	public static int screenWidth;
	public static int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any ImageLoader display call.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Read once, at start-up. The editor builds wallpapers at exactly this size, in pixels.
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
