/*
 * Static helpers for form checks, dialog sizing, avatar lookup and MD5 hex hashing. They keep no
 * state beyond two constant tables.
 */
package com.cyberex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;

import com.cyberex.R;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utility {

	private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

	private static final int[] AVATAR = { R.drawable.avatar1, R.drawable.avatar2, R.drawable.avatar3 };

	public static boolean validateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * A password needs at least 6 characters.
	 */
	public static boolean validatePassword(String password) {
		return password != null && password.length() >= 6;
	}

	/**
	 * Both bounds are inclusive.
	 */
	public static boolean isBetween(int x, int lower, int upper) {
		return lower <= x && x <= upper;
	}

	/**
	 * Sizes the dialog's window to the given percentages of the screen.
	 */
	public static void setFullScreen(Dialog dialog, Activity activity, int width, int height) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// Integer division rounds down: on a 1080-pixel-wide screen, 90 gives 972 pixels.
		dialog.getWindow().setLayout(metrics.widthPixels * width / 100, metrics.heightPixels * height / 100);
	}

	/**
	 * Avatars are numbered from 1; any other number gets the first.
	 */
	public static int getAvatarResource(int avatar) {
		// For example, 2 gives avatar2, while 0 or 4 falls back to avatar1.
		return isBetween(avatar, 1, AVATAR.length) ? AVATAR[avatar - 1] : AVATAR[0];
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// Signum 1 keeps the value positive, and %032x pads it with leading zeros to the full
			// 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Java platforms must provide both MD5 and UTF-8, so these are rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
