/*
 * Stand-in for the Android support library's ActivityCompat, which no registry here serves:
 * only the call that this app makes, handed on to the framework's own permission request.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Calls the framework directly, unlike ActivityCompat, which reports results itself on older
 * Android.
 */
public class ActivityCompat {

	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
