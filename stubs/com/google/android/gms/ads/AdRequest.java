package com.google.android.gms.ads;

/** AdMob stand-in: an ad request; it carries nothing, since no ad is fetched. */
public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
