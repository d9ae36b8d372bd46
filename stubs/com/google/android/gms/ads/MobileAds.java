package com.google.android.gms.ads;

import android.content.Context;

/** AdMob stand-in (ad services are not rebuilt here): there is nothing to start. */
public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
