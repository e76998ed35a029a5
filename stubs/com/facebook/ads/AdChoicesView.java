/*
 * Stand-in for the Audience Network SDK, an ad service that is not rebuilt here: only what
 * helper.AdHelper and MainActivity call. Loads succeed at once with a plain placeholder ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A small "AdChoices" label that carries RelativeLayout.LayoutParams. */
public class AdChoicesView extends TextView {

	/**
	 * Ignores nativeAd and expandable; the SDK's view shows a clickable icon.
	 */
	public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
		super(context);
		setText("AdChoices");
		setTextColor(Color.WHITE);
		setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
