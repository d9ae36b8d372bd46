package com.google.android.gms.ads;

/** AdMob stand-in: the events of an interstitial. */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
