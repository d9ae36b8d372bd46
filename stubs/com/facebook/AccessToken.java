package com.facebook;

/** Facebook login stand-in: the token of a signed-in account. */
public class AccessToken {

	private final String userId;

	public AccessToken(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
