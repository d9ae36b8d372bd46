package com.facebook.login;

import com.facebook.AccessToken;

/** Facebook login stand-in: the result of a successful sign-in. */
public class LoginResult {

	private final AccessToken accessToken;

	public LoginResult(AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}
}
