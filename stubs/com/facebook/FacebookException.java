package com.facebook;

/** Facebook login stand-in: an error of the sign-in. */
public class FacebookException extends RuntimeException {
}
