/*
 * Stand-in for the Audience Network SDK, an ad service that is not rebuilt here: only what
 * helper.AdHelper and MainActivity call. Loads succeed at once with a plain placeholder ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A plain bar that names its placement id once loaded. */
public class AdView extends TextView implements Ad {

	private final String placementId;

	public AdView(Context context, String placementId, AdSize adSize) {
		super(context);
		this.placementId = placementId;
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xFF37474F);
		setTextColor(Color.WHITE);
	}

	/**
	 * Shows the placement id at once, where the SDK fetches an ad over the network.
	 */
	public void loadAd() {
		setText("Ad: " + placementId);
	}
}
