// Stand-in for the Google Mobile Ads SDK's interstitial: there is no ad network here, so no ad ever
// loads; each load tells the listener ERROR_CODE_NO_FILL and isLoaded() stays false.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	/**
	 * Ignores the id, which the SDK keeps for its ad requests.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}
	}

	public boolean isLoaded() {
		return false;
	}

	/** Never reached while isLoaded() is false; there is nothing to show. */
	public void show() {
	}
}
