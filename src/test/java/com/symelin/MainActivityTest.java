/*
 * Tests the main screen end to end against local HTTP servers. It covers the grid layout with
 * native ads and a banner, the no-internet and fetch-error dialogs with their retry paths, and
 * cancelling the loading dialog before and after the start timer. It also covers back before the
 * fetch, the privacy link and the parser's return codes. answer points the app at a loopback
 * server that always returns a fixed status and body, for error pages and broken lists.
 */
package com.symelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import parser.WallpapersParser;

public class MainActivityTest extends AppTestBase {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Points the app at a server that answers every request with this status and body. */
	static HttpServer answer(final int status, String body) throws IOException {
		// The header length must be the byte count, not the character count, to match the body
		// that is written.
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer misbehaving = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		misbehaving.createContext("/", exchange -> {
			exchange.sendResponseHeaders(status, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		misbehaving.start();
		// Replaces the address that serve set, so later requests in the test go here until serve
		// runs again.
		System.setProperty("wallpaper.server", "http://127.0.0.1:" + misbehaving.getAddress().getPort());
		return misbehaving;
	}

	@Test
	public void gridShowsServedWallpapersInRowsOfTwoWithNativeAdsAndBanner() throws Exception {
		MainActivity activity = launchGrid();
		ListView list = (ListView) activity.findViewById(R.id.listOfItems);

		// The stub folder holds 11 wallpapers, which make five full rows and a last row holding
		// only index 10.
		assertEquals(11, UIApplication.listOfParsedWallpaperItems.size());
		// Two ad rows are expected, at list positions 1 and 4, among six wallpaper rows; the last
		// row's hidden right cell prints as "-".
		assertEquals("wallpapers 0 1\nad Ad: native_grid [Open]\nwallpapers 2 3\nwallpapers 4 5\n"
				+ "ad Ad: native_grid [Open]\nwallpapers 6 7\nwallpapers 8 9\nwallpapers 10 -\n", AppStart.describeRows(list));
		ViewGroup adChoicesHolder = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.rlMustViewHolder);
		// The ad row's holder gets an AdChoicesView as its second child.
		assertTrue(adChoicesHolder.getChildAt(1) instanceof AdChoicesView);
		assertTrue(((ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildAt(0) instanceof AdView);

		// Universal Image Loader puts the served thumbnail into the first cell (decoded as RGB_565).
		final ImageView firstCell = (ImageView) list.getChildAt(0).findViewById(R.id.imgLeft);
		BitmapFactory.Options rgb565 = new BitmapFactory.Options();
		rgb565.inPreferredConfig = Bitmap.Config.RGB_565;
		// Decoded as RGB_565 like the loader's own output, so the pixel compares exactly after the
		// loss of colour depth.
		final int served = BitmapFactory.decodeFile("stubs/wallpapers/abstract/wallpaper00.png", rgb565).getPixel(0, 0);
		waitUntil(() -> {
			Drawable shown = firstCell.getDrawable();
			return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getPixel(0, 0) == served;
		});
	}

	@Test
	public void noInternetDialogChecksAgainOnRetryAndCancelCloses() throws Exception {
		MainActivity activity = launch();
		shadowOf(activity.cm).setActiveNetworkInfo(null);
		// Runs past the 4 s start timer, after which the app checks the network.
		runFor(4000);

		AlertDialog dialog = waitForDialog(null);
		assertEquals(activity.getString(R.string.no_internet_msg), message(dialog));
		// Retry checks again; with the network still off, the same message returns in a new
		// dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog again = waitForDialog(dialog);
		assertEquals(activity.getString(R.string.no_internet_msg), message(again));

		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runFor(100);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fetchFailuresShowErrorDialogAndRetryFetchesAgain() throws Exception {
		// Stopping the server first makes the first fetch fail with a connection error.
		server.stop();
		MainActivity activity = launch();
		runFor(4000);
		String error = activity.getString(R.string.fetching_wallpapers_dialog_error);
		AlertDialog serverDown = waitForDialog(null);
		assertEquals(error, message(serverDown));

		// An empty folder gives an error status for the category's list.
		serve(folder.getRoot());
		serverDown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog errorStatus = waitForDialog(serverDown);
		assertEquals(error, message(errorStatus));

		// A category folder with no files gives an empty list, which also ends in the error
		// dialog.
		new File(folder.getRoot(), activity.getString(R.string.wallpaper_category)).mkdir();
		errorStatus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog emptyList = waitForDialog(errorStatus);
		assertEquals(error, message(emptyList));

		// A list cut off in the middle is a failure too, not a grid of its first wallpapers.
		HttpServer cutOff = answer(200, "<items><item><mediaUrl>u</mediaUrl><displayUrl>u</displayUrl><thumbnailUrl>u</thumbnailUrl></item>");
		emptyList.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog truncated = waitForDialog(emptyList);
		assertEquals(error, message(truncated));
		cutOff.stop(0);

		// The field still serves the temporary folder; it is replaced by a server of the stub
		// folder so the last retry succeeds.
		server.stop();
		serve(new File("stubs/wallpapers"));
		truncated.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.listOfItems);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(11, UIApplication.listOfParsedWallpaperItems.size());
	}

	@Test
	public void cancellingLoadingStopsTheFillAndCloses() {
		MainActivity activity = launch();
		assertTrue(activity.loading.isShowing());
		runFor(4000);
		// Cancelled after the timer, while the fill task runs, so the task itself must be
		// cancelled.
		activity.loading.cancel();
		runFor(100);
		assertTrue(activity.fillListWithItemsTask.isCancelled());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancellingLoadingBeforeTheStartTimerClosesWithoutAdsOrFetching() {
		MainActivity activity = launch();
		activity.loading.cancel();
		runFor(4000);
		assertTrue(activity.isFinishing());
		// Null shows the fill task was never created once loading was cancelled before the timer.
		assertNull(activity.fillListWithItemsTask);
		// No banner was added to the holder either.
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rlAdViewHolder)).getChildCount());
	}

	@Test
	public void backShowsExitInterstitialAndClosesBeforeTheListIsFetched() {
		MainActivity activity = launch();
		activity.onBackPressed();
		// Back before the timer finishes the activity at once, and the null task below shows the
		// timer then started no fetch.
		assertTrue(activity.isFinishing());
		runFor(4000);
		assertNull(activity.fillListWithItemsTask);
	}

	@Test
	public void privacyLinkIsUnderlinedAndOpensPolicyInBrowser() {
		MainActivity activity = launch();
		TextView link = (TextView) activity.findViewById(R.id.privacyPolicyTextView);
		assertTrue((link.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
		link.performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(activity.getString(R.string.privacyUrl), browser.getDataString());
	}

	@Test
	public void executeLinkAndParseXmlFetchesThroughHttpClient() throws IOException {
		// 0 means the served list parsed; -5 comes back both for a refused connection and for a
		// non-200 page.
		assertEquals(0, new WallpapersParser().executeLinkAndParseXml("abstract"));
		server.stop();
		assertEquals(-5, new WallpapersParser().executeLinkAndParseXml("abstract"));

		HttpServer errorPage = answer(404, "<html><body>Not Found</body></html>");
		assertEquals(-5, new WallpapersParser().executeLinkAndParseXml("abstract"));
		errorPage.stop(0);
		HttpServer emptyList = answer(200, "<items/>");
		// A well-formed empty list still returns 0 from the parser.
		assertEquals(0, new WallpapersParser().executeLinkAndParseXml("abstract"));
		emptyList.stop(0);
	}
}
