// Stand-in for the ad service's banner view: no ads are fetched. It inflates from the layout and,
// once loadAd is called, shows a plain grey strip where the banner would be.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setBackgroundColor(Color.GRAY);
	}
}
