/*
 * Stand-in for the Audience Network SDK, an ad service that is not rebuilt here: only what
 * helper.AdHelper and MainActivity call. Loads succeed at once with a plain placeholder ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/** A placeholder ad whose title names its placement id and which has no cover image. */
public class NativeAd implements Ad {

	private final String placementId;
	private AdListener listener;

	public NativeAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		if (listener != null)
			listener.onAdLoaded(this);
	}

	public String getAdTitle() {
		return "Ad: " + placementId;
	}

	public String getAdCallToAction() {
		return "Open";
	}

	public Image getAdCoverImage() {
		return new Image();
	}

	/**
	 * Empty, so clicks do nothing; the SDK makes these views open the ad.
	 */
	public void registerViewForInteraction(View view, List<View> clickableViews) {
	}

	public static class Image {

		public String getUrl() {
			return null;
		}
	}
}
