/*
 * Stand-in for the Audience Network SDK, an ad service that is not rebuilt here: only what
 * helper.AdHelper and MainActivity call. Loads succeed at once with a plain placeholder ad.
 */
package com.facebook.ads;

import android.content.Context;

/** Shows nothing: show() reports the ad dismissed at once. */
public class InterstitialAd implements Ad {

	private InterstitialAdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loaded = true;
		if (listener != null)
			listener.onAdLoaded(this);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	/**
	 * Reports dismissal at once, where the SDK shows a full-screen ad until closed.
	 */
	public boolean show() {
		loaded = false;
		if (listener != null)
			listener.onInterstitialDismissed(this);
		return true;
	}
}
