package com.facebook;

import android.content.Intent;

/**
 * Facebook login stand-in. The stand-in signs in without a login screen, so no activity result
 * ever belongs to it.
 */
public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
