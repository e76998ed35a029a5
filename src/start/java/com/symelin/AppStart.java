package com.symelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.WallpaperServer;

/**
 * The app's start on this machine, where Robolectric is the host: starts the wallpaper server
 * stand-in, launches the app's launcher activity as Android would, lets the looper and the clock
 * run, prints what the screen shows and saves a screenshot to target/screenshot.png.
 * Not a test: run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		WallpaperServer server = new WallpaperServer(new File("stubs/wallpapers"));
		// Points the app at the local server before the launch can start any fetch.
		System.setProperty("wallpaper.server", server.getAddress());
		Context context = RuntimeEnvironment.getApplication();
		// Launches whichever activity the manifest marks as launcher, not a named class.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		// 100 rounds of 100 ms move the looper clock 10 s, past the 4 s start timer. The 30 ms
		// sleeps give background downloads real time to post back.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		System.out.println(describeRows((ListView) activity.findViewById(R.id.listOfItems)));

		View screen = activity.getWindow().getDecorView();
		// 1080x1920 px is the 360x640 dp screen from @Config at xxhdpi, 3 px per dp.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screenshot.png");
		server.stop();
	}

	/** One line a grid row: its wallpaper indexes ("-" for a hidden cell) or its ad's title and button. */
	static String describeRows(ListView list) {
		StringBuilder rows = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Each row is built fresh, so rows off screen are described too.
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.imgLeft) != null)
				rows.append("wallpapers ").append(cell(row.findViewById(R.id.imgLeft))).append(' ').append(cell(row.findViewById(R.id.imgRight)));
			else
				rows.append("ad ").append(((TextView) row.findViewById(R.id.txtNativeAdTitle)).getText())
						.append(" [").append(((TextView) row.findViewById(R.id.txtNativeAdButton)).getText()).append(']');
			rows.append('\n');
		}
		return rows.toString();
	}

	private static String cell(View image) {
		// The tag holds the wallpaper index. A hidden cell is the empty right half of an odd last
		// row; for example, 11 wallpapers end with "10 -".
		return image.getVisibility() == View.VISIBLE ? String.valueOf(image.getTag()) : "-";
	}
}
