package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (sign-in services are not rebuilt here). Nothing needs starting;
 * the stand-in's Facebook account has the id that the setting "facebook.userId" gives.
 */
public final class FacebookSdk {

	private FacebookSdk() {
	}

	public static void sdkInitialize(Context context) {
	}

	public static String getUserId() {
		return System.getProperty("facebook.userId", "100000000000001");
	}
}
