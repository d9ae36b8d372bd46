package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

/**
 * Facebook login stand-in: signs in as the stand-in's account, reports it to the registered
 * callback, and holds it until logOut.
 */
public class LoginManager {

	private static final LoginManager INSTANCE = new LoginManager();

	private AccessToken currentAccessToken;
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logIn() {
		currentAccessToken = new AccessToken(FacebookSdk.getUserId());
		if (callback != null) {
			callback.onSuccess(new LoginResult(currentAccessToken));
		}
	}

	public void logOut() {
		currentAccessToken = null;
	}
}
