/*
 * Keeps one shared ad object whose activity is replaced on each getInstance call, so loads and
 * finish calls act on the latest caller. Both interstitials use this object as their listener, and
 * dismissing the exit interstitial finishes the activity. Native ads are requested in a batch and
 * collected as each one loads; the listener hears about it once, when the whole batch is in. The
 * banner's size follows the holder height that Utils chooses.
 */
package helper;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.symelin.R;

import java.util.ArrayList;

/**
 * One place for the app's ads: the start and exit interstitials, the banner and the native ads
 * shown in the wallpaper grid. Works on the activity last passed to getInstance.
 */
public class AdHelper implements InterstitialAdListener {

	public static final int EXIT_AD_ONLY = 1;
	/**
	 * Static, so it can be read outside this object; cleared at the start of each batch.
	 */
	public static boolean nativeAdsLoaded;

	private static AdHelper instance;

	Activity activity;
	InterstitialAd startInterstitial;
	InterstitialAd exitInterstitial;
	ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

	public interface AdsListener {
		void nativeListen();
	}

	public static AdHelper getInstance(Activity activity) {
		if (instance == null)
			instance = new AdHelper();
		// Overwritten on every call, so ads created afterwards use the newest activity.
		instance.activity = activity;
		return instance;
	}

	InterstitialAd loadInterstitial(int placementId) {
		InterstitialAd interstitial = new InterstitialAd(activity, activity.getString(placementId));
		interstitial.setAdListener(this);
		interstitial.loadAd();
		return interstitial;
	}

	public void loadStartInterstitial() {
		startInterstitial = loadInterstitial(R.string.start_interstitial_id);
	}

	public void showStartInterstitial() {
		if (startInterstitial != null && startInterstitial.isAdLoaded())
			startInterstitial.show();
	}

	public void addBanner(RelativeLayout rlAdViewHolder) {
		int height = Utils.getBannerHeightDependingResolution(activity);
		// The 90 dp banner needs a holder at least 90 dp tall in pixels: at density 3 the
		// threshold is 270 px, so a 300 px holder gets BANNER_HEIGHT_90 and a 150 px holder gets
		// BANNER_HEIGHT_50.
		AdSize adSize = height >= Utils.convertDipToPixels(90, activity) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50;
		AdView adView = new AdView(activity, activity.getString(R.string.banner_id), adSize);
		// Clears any earlier banner, so repeated calls leave only one.
		rlAdViewHolder.removeAllViews();
		rlAdViewHolder.addView(adView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		adView.loadAd();
	}

	/** Loads count native ads; once all are loaded, sets nativeAdsLoaded and tells the listener. */
	public void initializeNativeAds(final int count, final AdsListener listener) {
		nativeAdsLoaded = false;
		nativeAds.clear();
		for (int i = 0; i < count; i++) {
			final NativeAd nativeAd = new NativeAd(activity, activity.getString(R.string.native_ad_id));
			nativeAd.setAdListener(new AdListener() {
				public void onAdLoaded(Ad ad) {
					nativeAds.add(nativeAd);
					// Ads are added in the order they load, not the order they were requested; if
					// any ad never loads, count is never reached and the listener is never called.
					if (nativeAds.size() == count) {
						nativeAdsLoaded = true;
						listener.nativeListen();
					}
				}
			});
			nativeAd.loadAd();
		}
	}

	public ArrayList<NativeAd> getNativeAds() {
		return nativeAds;
	}

	public void onReload(int which) {
		// Only EXIT_AD_ONLY reloads anything; any other value does nothing.
		if (which == EXIT_AD_ONLY)
			exitInterstitial = loadInterstitial(R.string.exit_interstitial_id);
	}

	/** Shows the exit interstitial; the activity finishes when it is dismissed, or at once without one. */
	public void showAppExitInterstitial() {
		if (exitInterstitial != null && exitInterstitial.isAdLoaded())
			exitInterstitial.show();
		else
			activity.finish();
	}

	@Override
	public void onAdLoaded(Ad ad) {
	}

	@Override
	public void onInterstitialDismissed(Ad ad) {
		// The start interstitial shares this listener, and the identity check keeps its dismissal
		// from finishing the activity.
		if (ad == exitInterstitial)
			activity.finish();
	}
}
