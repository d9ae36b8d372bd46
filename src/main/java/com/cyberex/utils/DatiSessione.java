/*
 * Constants naming a preferences store and the keys for username, id, password and facebookid
 * values.
 */
package com.cyberex.utils;

public class DatiSessione {
	// Nome file
	public static final String PREFS_NAME = "COLORGAME_PREFS";

	// Chiavi
	public static String KEY_USERNAME = "USERNAME";
	public static String KEY_ID = "ID";
	public static String KEY_PASSWORD = "PASSWORD";
	public static String KEY_FACEBOOKID = "FACEBOOKID";
	
}
