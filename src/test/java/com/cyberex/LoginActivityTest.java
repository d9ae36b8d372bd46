/*
 * Exercises the login screen and the session it leaves in shared preferences under the
 * DatiSessione keys. A successful login must store id, username and password, and a later launcher
 * start must log in by itself from them. Empty fields, a wrong password and an unreachable server
 * each show their own toast, and a refused login stores nothing. The Facebook login takes its user
 * id from a system property, and the remaining tests cover password recovery and the trip to
 * registration and back.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.cyberex.activities.LoginActivity;
import com.cyberex.activities.MainActivity;
import com.cyberex.activities.RegisterActivity;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.DatiSessione;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

	/**
	 * Opens a new login screen, fills both fields and presses login; the caller asserts the
	 * outcome.
	 */
	private static LoginActivity accedi(String username, String password) {
		LoginActivity login = avvia(LoginActivity.class);
		scrivi(login, R.id.username, username);
		scrivi(login, R.id.password, password);
		clicca(login, R.id.btnLogin);
		return login;
	}

	@Test
	public void loginSavesSessionAndNextStartLogsInByItself() {
		LoginResultGame utente = nuovoUtente();
		DaGame.id = 0;
		accedi(utente.getUsername(), PASSWORD);
		aperta(MainActivity.class);
		assertEquals(String.valueOf(utente.getId()), sessione().getString(DatiSessione.KEY_ID, ""));
		assertEquals(utente.getUsername(), sessione().getString(DatiSessione.KEY_USERNAME, ""));
		assertEquals(PASSWORD, sessione().getString(DatiSessione.KEY_PASSWORD, ""));

		// Clearing the id before the launcher start proves the automatic login restored it from
		// the stored session.
		DaGame.id = 0;
		avviaDalLauncher();
		aperta(MainActivity.class);
		assertEquals(utente.getId(), DaGame.id);
	}

	@Test
	public void emptyFieldOrRefusedLoginShowsMessage() {
		// An empty password is caught on the device, before any server call.
		accedi("qualcuno", "");
		assertEquals(stringa(R.string.campiMancanti), ultimoToast());

		LoginResultGame utente = nuovoUtente();
		accedi(utente.getUsername(), "sbagliata");
		// The refusal text is compared as a literal rather than a string resource.
		assertEquals("Username o password errati", ultimoToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		// A refused login must neither open another screen nor store an id in the session.
		assertFalse(sessione().contains(DatiSessione.KEY_ID));
	}

	@Test
	public void loginWithoutServerShowsConnectionError() {
		// Nothing is expected to listen on port 1 of the local host, so the connection fails and
		// must surface as the connection-error toast.
		DaGame.urlServer = "http://127.0.0.1:1/col/";
		accedi("qualcuno", PASSWORD);
		assertEquals(stringa(R.string.connessioneErrore), ultimoToast());
	}

	@Test
	public void facebookLoginSavesIdAndNextStartLogsInByIt() {
		// The nanoTime suffix makes the Facebook id unique, so it cannot belong to a player from
		// an earlier run.
		String facebookId = "fb" + System.nanoTime();
		// The login reads the Facebook id from this property; clearing it in finally keeps it from
		// leaking into later tests.
		System.setProperty("facebook.userId", facebookId);
		try {
			LoginActivity login = avvia(LoginActivity.class);
			clicca(login, R.id.btnFacebook);
		} finally {
			System.clearProperty("facebook.userId");
		}
		aperta(MainActivity.class);
		long id = DaGame.id;
		assertEquals(facebookId, sessione().getString(DatiSessione.KEY_FACEBOOKID, ""));
		assertEquals(String.valueOf(id), sessione().getString(DatiSessione.KEY_ID, ""));

		DaGame.id = 0;
		avviaDalLauncher();
		aperta(MainActivity.class);
		assertEquals(id, DaGame.id);
		assertEquals(facebookId, DaGame.facebookId);
	}

	@Test
	public void recoverPasswordShowsServerMessage() {
		LoginResultGame utente = nuovoUtente();
		LoginActivity login = avvia(LoginActivity.class);
		scrivi(login, R.id.username, utente.getUsername());
		scrivi(login, R.id.mail, utente.getEmail());
		clicca(login, R.id.btnRecuperaPassword);
		assertEquals("La password è stata inviata a " + utente.getEmail(), ultimoToast());

		// A mail that does not match the username must be refused; only the start of the message
		// is checked.
		scrivi(login, R.id.mail, "altra@posta.it");
		clicca(login, R.id.btnRecuperaPassword);
		assertTrue(ultimoToast().startsWith("Username ed email non corrispondono"));
	}

	@Test
	public void registerOpensFromLoginAndBackReturns() {
		LoginActivity login = avvia(LoginActivity.class);
		clicca(login, R.id.btnRegistrati);
		// Login finishes itself when registration opens, yet pressing back on registration must
		// start login again.
		assertTrue(login.isFinishing());
		RegisterActivity registrazione = segui(RegisterActivity.class);
		registrazione.onBackPressed();
		aperta(LoginActivity.class);
	}
}
