/*
 * Tests the registration screen. A successful registration must log the new player in and open the
 * main screen. If the screen is destroyed while the request is still queued, running it later must
 * still log in. Local checks each show their own toast and open nothing, and a username or mail
 * already on the server is refused.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.cyberex.activities.MainActivity;
import com.cyberex.activities.RegisterActivity;
import com.cyberex.controllers.RegisterController;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class RegisterActivityTest extends AppTest {

	/**
	 * Opens a fresh registration screen on each call so earlier input cannot carry over, fills the
	 * three fields and presses register.
	 */
	private static void registra(String username, String password, String email) {
		RegisterActivity registrazione = avvia(RegisterActivity.class);
		scrivi(registrazione, R.id.username, username);
		scrivi(registrazione, R.id.password, password);
		scrivi(registrazione, R.id.mail, email);
		clicca(registrazione, R.id.btnRegister);
	}

	@Test
	public void registerLogsInAndOpensMain() {
		String username = "nuovo_" + System.nanoTime();
		registra(username, PASSWORD, username + "@posta.it");
		assertEquals(stringa(R.string.alertSuccesso), ultimoToast());
		aperta(MainActivity.class);
		assertEquals(username, DaGame.username);
	}

	@Test
	public void screenClosedWhileRegisteringStillLogsIn() {
		List<Runnable> inAttesa = new ArrayList<Runnable>();
		// AsyncTasks are added to this list instead of running, so the screen can be destroyed
		// before the registration request goes out.
		ShadowPausedAsyncTask.overrideExecutor(inAttesa::add);
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class).setup();
		String username = "chiuso_" + System.nanoTime();
		scrivi(controller.get(), R.id.username, username);
		scrivi(controller.get(), R.id.password, PASSWORD);
		scrivi(controller.get(), R.id.mail, username + "@posta.it");
		clicca(controller.get(), R.id.btnRegister);
		controller.pause().stop().destroy();
		// The first queued task runs only after the screen is destroyed; the toast and the
		// logged-in username must still appear.
		inAttesa.get(0).run();
		attendi();
		assertEquals(stringa(R.string.alertSuccesso), ultimoToast());
		assertEquals(username, DaGame.username);
	}

	@Test
	public void localChecksShowTheirMessages() {
		// Each input breaks one rule: an empty username, a mail without @, a five-character
		// password, then a space in the username.
		registra("", PASSWORD, "a@posta.it");
		assertEquals(stringa(R.string.campiMancanti), ultimoToast());
		registra("mario", PASSWORD, "posta.it");
		assertEquals(stringa(R.string.mailErrata), ultimoToast());
		registra("mario", "12345", "a@posta.it");
		assertEquals(stringa(R.string.passwordCorta), ultimoToast());
		registra("mario rossi", PASSWORD, "a@posta.it");
		assertEquals(stringa(R.string.caratteriNonValidi), ultimoToast());
		// None of the refused inputs may open another screen.
		assertNull(shadowOf(app()).getNextStartedActivity());
		// the field takes at most 30 characters, so the length check is reached only by the controller
		assertEquals("005", new RegisterController().checkValori("abcdefghij0123456789abcdefghijK", PASSWORD, "a@posta.it"));
	}

	@Test
	public void takenUsernameOrMailIsRefused() {
		LoginResultGame utente = nuovoUtente();
		// The nanoTime suffix keeps the other field unique, so only the reused username or mail
		// can cause the refusal.
		registra(utente.getUsername(), PASSWORD, "altra" + System.nanoTime() + "@posta.it");
		assertEquals(stringa(R.string.regUsernamePresente), ultimoToast());
		registra("altro" + System.nanoTime(), PASSWORD, utente.getEmail());
		assertEquals(stringa(R.string.regMailPresente), ultimoToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}
}
