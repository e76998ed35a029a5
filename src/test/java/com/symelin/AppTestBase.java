package com.symelin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import server.WallpaperServer;

/** Runs the app in Robolectric against the wallpaper server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperManagerShadow.class)
public abstract class AppTestBase {

	WallpaperServer server;

	@Before
	public void startServer() throws IOException {
		serve(new File("stubs/wallpapers"));
	}

	@After
	public void stopServer() {
		server.stop();
	}

	void serve(File folder) throws IOException {
		server = new WallpaperServer(folder);
		// Set before any launch, so the app fetches from this server.
		System.setProperty("wallpaper.server", server.getAddress());
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Launches the app and waits, past the 4 s start timer, until the grid is filled. */
	static MainActivity launchGrid() throws InterruptedException {
		MainActivity activity = launch();
		// The grid starts filling only after the 4 s start timer, which runs on the looper clock,
		// not real time.
		runFor(4000);
		final ListView list = (ListView) activity.findViewById(R.id.listOfItems);
		waitUntil(() -> list.getAdapter() != null);
		// Gives the list time to lay out its first rows, so getChildAt finds them.
		runFor(500);
		return activity;
	}

	static void runFor(long millis) {
		// Steps of 100 ms fire timers in order; for example, 4000 ms is 40 steps.
		for (long t = 0; t < millis; t += 100)
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets background threads post to the main looper until the condition holds, or fails. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s of real time, before the assert fails.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits for a message dialog, other than previous, to be shown and returns it. */
	static AlertDialog waitForDialog(final AlertDialog previous) throws InterruptedException {
		waitUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// A ProgressDialog is also an AlertDialog; skipping it keeps the loading dialog from
			// counting as the awaited message.
			return latest != null && latest != previous && latest.isShowing() && !(latest instanceof ProgressDialog);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}
}
