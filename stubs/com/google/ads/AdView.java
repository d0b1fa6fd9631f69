// Stand-in for the ad SDK's banner view: the ad service is not rebuilt here. It is a plain grey
// banner-sized View that fetches and shows no ad.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setBackgroundColor(Color.DKGRAY);
		int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void loadAd(AdRequest request) {
	}
}
