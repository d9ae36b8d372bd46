/*
 * Tests the launcher start through SplashScreenActivity. A first start must open login and fill
 * the colour list. A stored Facebook id the server does not know must open login only once. No
 * network or an iDEN mobile network shows the connection-missing dialog, and EDGE doubles the
 * JSONParser timeouts with a toast. A version code from a system property can force the store
 * dialog, and an unreachable server shows the connection-error toast.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.cyberex.activities.LoginActivity;
import com.cyberex.activities.SplashScreenActivity;
import com.cyberex.model.DaGame;
import com.cyberex.utils.DatiSessione;
import com.cyberex.utils.JSONParser;

import org.junit.Test;

public class SplashScreenActivityTest extends AppTest {

	@Test
	public void firstStartOpensLogin() {
		avviaDalLauncher();
		aperta(LoginActivity.class);
		// Start-up must fill the colour list with four entries, the count the four-row screen
		// uses.
		assertEquals(4, DaGame.listaColori.size());
	}

	@Test
	public void storedFacebookIdUnknownToTheServerOpensLoginOnce() {
		sessione().edit().putString(DatiSessione.KEY_FACEBOOKID, "sconosciuto" + System.nanoTime()).commit();
		avviaDalLauncher();
		aperta(LoginActivity.class);
		// Once login has opened, no other screen may be queued, so the failed Facebook login opens
		// login only once.
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void noOrVerySlowConnectionShowsDialogWhoseOkClosesTheApp() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the splash shows the connection-missing dialog, and its OK must
		// finish the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreenActivity splash = avviaDalLauncher();
		assertEquals(stringa(R.string.connessioneAssente), testo(ultimoDialog(), R.id.messaggio));
		clicca(ultimoDialog(), R.id.dialogButtonOK);
		assertTrue(splash.isFinishing());

		// A mobile iDEN network must get the same dialog and start no next screen.
		rete(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_IDEN);
		avviaDalLauncher();
		assertEquals(stringa(R.string.connessioneAssente), testo(ultimoDialog(), R.id.messaggio));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void slowConnectionDoublesTimeoutsAndSaysSo() {
		// The timeouts are static in JSONParser, so they are saved here and restored in finally to
		// keep later tests on the normal values.
		int connessione = JSONParser.getConnectionTimeout();
		int socket = JSONParser.getSocketTimeout();
		try {
			// On EDGE each timeout t must become 2t; start-up then shows the slow-connection toast
			// and still opens login.
			rete(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
			avviaDalLauncher();
			assertEquals(2 * connessione, JSONParser.getConnectionTimeout());
			assertEquals(2 * socket, JSONParser.getSocketTimeout());
			assertEquals(stringa(R.string.connessioneLenta), ultimoToast());
			aperta(LoginActivity.class);
		} finally {
			JSONParser.setConnectionTimeout(connessione);
			JSONParser.setSocketTimeout(socket);
		}
	}

	@Test
	public void versionMismatchShowsStoreDialog() {
		// A versionCode of 2 set as a system property must trigger the store dialog; it is cleared
		// in finally so later starts are unaffected.
		System.setProperty("colorgame.versionCode", "2");
		try {
			avviaDalLauncher();
		} finally {
			System.clearProperty("colorgame.versionCode");
		}
		Dialog dialog = ultimoDialog();
		assertEquals(stringa(R.string.vaiPlayStore), testo(dialog, R.id.messaggio));
		clicca(dialog, R.id.dialogButtonOK);
		Intent store = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.cyberex", store.getDataString());
	}

	@Test
	public void serverDownShowsConnectionError() {
		// Nothing is expected to listen on port 1 of the local host, so start-up must show the
		// error toast and open no screen.
		DaGame.urlServer = "http://127.0.0.1:1/col/";
		avviaDalLauncher();
		assertEquals(stringa(R.string.connessioneErrore), ultimoToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
