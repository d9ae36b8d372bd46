package com.facebook;

/** Facebook login stand-in: receives the outcome of a sign-in. */
public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
