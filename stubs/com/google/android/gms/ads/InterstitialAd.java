// Stand-in for Google's interstitial ad: the ad service is not rebuilt here, so no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		// Fails inside loadAd, unlike the real ad, which reports later.
		if (adListener != null)
			adListener.onAdFailedToLoad(3); // no ad to fill
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
