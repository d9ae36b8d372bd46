/*
 * Tests the profile screen, opened the same way the home tab's settings open it. It shows the
 * player's details, and an update must reach the server. The local checks and the server's
 * refusals each show their own toast and leave the stored email unchanged. Linking and unlinking
 * Facebook must keep DaGame and the server in step, and an id linked to another player is refused.
 * Logout must remove only the session keys and return to login.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ViewFlipper;

import com.cyberex.activities.LoginActivity;
import com.cyberex.activities.MainActivity;
import com.cyberex.activities.ProfiloActivity;
import com.cyberex.controllers.HomeController;
import com.cyberex.controllers.ProfiloController;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.DatiSessione;

import org.junit.Test;

public class ProfiloActivityTest extends AppTest {

	/** Opens the profile as the home tab's settings do. */
	private static ProfiloActivity profilo() {
		MainActivityTest.home(avvia(MainActivity.class)).findViewById(R.id.layImpostazioni).performClick();
		attendi();
		return segui(ProfiloActivity.class);
	}

	/**
	 * Fills all four fields and presses update; tests that change other fields pass empty
	 * passwords.
	 */
	private static void aggiorna(ProfiloActivity profilo, String username, String email, String password, String conferma) {
		scrivi(profilo, R.id.txtProfUsername, username);
		scrivi(profilo, R.id.txtProfEmail, email);
		scrivi(profilo, R.id.txtProfUpdatePassword, password);
		scrivi(profilo, R.id.txtProfConfirmPassword, conferma);
		clicca(profilo, R.id.btnProfUpdateInfo);
	}

	@Test
	public void profileShowsThePlayerAndUpdatesIt() {
		LoginResultGame utente = nuovoUtente();
		ProfiloActivity profilo = profilo();
		assertEquals(utente.getUsername(), testo(profilo, R.id.txtProfUsername));
		assertEquals(utente.getEmail(), testo(profilo, R.id.txtProfEmail));

		String nuovo = utente.getUsername() + "x";
		aggiorna(profilo, nuovo, "nuova" + utente.getEmail(), "nuovapassword", "nuovapassword");
		assertEquals(stringa(R.string.alertSuccesso), ultimoToast());
		assertEquals(nuovo, DaGame.username);
		// The new email is read back from the server through ProfiloController, proving the update
		// was stored there.
		assertEquals("nuova" + utente.getEmail(), new ProfiloController().getInfoUtente((int) DaGame.id).getEmail());

		profilo.onBackPressed();
		aperta(MainActivity.class);
	}

	@Test
	public void localChecksAndServerRefusalsShowTheirMessages() {
		LoginResultGame altro = nuovoUtente();
		LoginResultGame utente = nuovoUtente();
		ProfiloActivity profilo = profilo();
		String username = utente.getUsername();
		String email = utente.getEmail();
		// Each call breaks one rule in turn: an empty username, a malformed mail, mismatched
		// passwords, a short password, then a username and an email taken by the other player.
		aggiorna(profilo, "", email, "", "");
		assertEquals(stringa(R.string.profValorizzareCampi), ultimoToast());
		aggiorna(profilo, username, "posta", "", "");
		assertEquals(stringa(R.string.mail), ultimoToast());
		aggiorna(profilo, username, email, "password1", "password2");
		assertEquals(stringa(R.string.regPasswordDifferenti), ultimoToast());
		aggiorna(profilo, username, email, "corta", "corta");
		assertEquals(stringa(R.string.passwordCorta), ultimoToast());
		aggiorna(profilo, altro.getUsername(), email, "", "");
		assertEquals(stringa(R.string.regUsernamePresente), ultimoToast());
		aggiorna(profilo, username, altro.getEmail(), "", "");
		assertEquals(stringa(R.string.regMailPresente), ultimoToast());
		// After every refusal the email stored on the server must be unchanged.
		assertEquals(email, new ProfiloController().getInfoUtente((int) DaGame.id).getEmail());
	}

	@Test
	public void linkAndUnlinkFacebook() {
		nuovoUtente();
		ProfiloActivity profilo = profilo();
		// Connections flips the ViewFlipper to its second child and sets the title to match.
		clicca(profilo, R.id.lblConnessioni);
		assertEquals(1, ((ViewFlipper) profilo.findViewById(R.id.flipperProfilo)).getDisplayedChild());
		assertEquals(stringa(R.string.profLblConnessioni), testo(profilo, R.id.titolo));

		// Linking must set connesso to 1, show the logout button and store on the server the same
		// id as DaGame.facebookId.
		clicca(profilo, R.id.joinFBButton);
		assertEquals(1, DaGame.connesso);
		assertEquals(View.VISIBLE, profilo.findViewById(R.id.LogoutButton).getVisibility());
		assertEquals(DaGame.facebookId, new HomeController().getSituazioneUtente().getFacebookId());

		// Unlinking clears the id to null locally and to an empty string on the server, then
		// returns to the main screen.
		clicca(profilo, R.id.LogoutButton);
		assertNull(DaGame.facebookId);
		assertEquals("", new HomeController().getSituazioneUtente().getFacebookId());
		aperta(MainActivity.class);
	}

	@Test
	public void linkingTheFacebookIdOfAnotherPlayerIsRefused() {
		String facebookId = "fb" + System.nanoTime();
		// Another player links this id on the server first, so the second player's attempt must
		// show the connection-error toast and leave their own id empty.
		new ProfiloController().connettiUtente(nuovoUtente().getId(), facebookId);
		nuovoUtente();
		ProfiloActivity profilo = profilo();
		System.setProperty("facebook.userId", facebookId);
		try {
			clicca(profilo, R.id.joinFBButton);
		} finally {
			System.clearProperty("facebook.userId");
		}
		assertEquals(stringa(R.string.connessioneErrore), ultimoToast());
		assertEquals("", new HomeController().getSituazioneUtente().getFacebookId());
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() {
		LoginResultGame utente = nuovoUtente();
		// An unrelated key is stored next to the session keys to prove logout removes only the
		// session keys.
		sessione().edit().putString(DatiSessione.KEY_ID, String.valueOf(utente.getId()))
				.putString(DatiSessione.KEY_USERNAME, utente.getUsername())
				.putString(DatiSessione.KEY_PASSWORD, PASSWORD).putString("ALTRO", "resta").commit();
		ProfiloActivity profilo = profilo();
		clicca(profilo, R.id.btnLogout);
		Dialog dialog = ultimoDialog();
		assertEquals(stringa(R.string.homeLblUscire), testo(dialog, R.id.messaggio));
		// Logout asks for confirmation; the dialog's esci button confirms it.
		clicca(dialog, R.id.esci);
		aperta(LoginActivity.class);
		assertFalse(sessione().contains(DatiSessione.KEY_ID));
		assertFalse(sessione().contains(DatiSessione.KEY_PASSWORD));
		assertTrue(sessione().contains("ALTRO"));
	}
}
