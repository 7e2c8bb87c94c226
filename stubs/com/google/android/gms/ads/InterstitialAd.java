// Stand-in for the AdMob SDK, which no registry here serves: only the members WMAdMob calls.
// A request with an ad unit id loads an ad, one without fails as invalid; an ad shows once, and
// the callbacks come on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener = new AdListener() {};
	private boolean loaded;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

	public void setAdListener(AdListener listener) { this.listener = listener; }

	public boolean isLoaded() { return loaded; }

	public void loadAd(AdRequest request) {
		handler.post(() -> {
			if (adUnitId == null) {
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			} else {
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public void show() {
		if (!loaded) return;
		loaded = false;
		handler.post(listener::onAdOpened);
		handler.post(listener::onAdClosed);
	}
}
