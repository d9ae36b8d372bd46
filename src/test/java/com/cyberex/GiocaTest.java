/*
 * Drives the Play button of the home tab through its outcomes. A normal press spends one of the
 * new player's three lives on the server and opens the ad, then the round. Other tests spend the
 * three lives through HomeController.startSfida: once after the main screen has loaded, where the
 * refusal comes from the server, and once before, where the no-lives dialog appears. The last test
 * stores a saved game for each level and checks which round screen resumes it.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cyberex.activities.AdsActivity;
import com.cyberex.activities.MainActivity;
import com.cyberex.activities.Partita5Activity;
import com.cyberex.activities.Partita6Activity;
import com.cyberex.activities.Partita8Activity;
import com.cyberex.activities.Partita9Activity;
import com.cyberex.activities.PartitaActivity;
import com.cyberex.controllers.HomeController;
import com.cyberex.model.DaGame;

import org.junit.Test;

/** The Play button of the home tab. */
public class GiocaTest extends AppTest {

	/**
	 * Opens the main screen, clicks Play on its home tab and lets pending work run; it returns the
	 * button so a caller can inspect it afterwards.
	 */
	private static View gioca() {
		View home = MainActivityTest.home(avvia(MainActivity.class));
		View gioca = home.findViewById(R.id.btnGioca);
		gioca.performClick();
		attendi();
		return gioca;
	}

	@Test
	public void playSpendsALifeAndOpensTheRoundAfterTheAd() {
		nuovoUtente();
		gioca();
		segui(AdsActivity.class);
		segui(PartitaActivity.class);
		// One life spent out of three leaves two challenges to do on the server.
		assertEquals(2, new HomeController().getSituazioneUtente().getSfideTodo());
	}

	@Test
	public void startRefusedByTheServerOpensNoRoundAndPlayWorksAgain() {
		nuovoUtente();
		// The button is looked up before the lives are spent on the server, so the loaded home tab
		// still shows a life left and the refusal comes from the start call itself.
		View gioca = MainActivityTest.home(avvia(MainActivity.class)).findViewById(R.id.btnGioca);
		HomeController home = new HomeController();
		for (int i = 0; i < 3; i++) {
			home.startSfida(DaGame.id);
		}
		gioca.performClick();
		attendi();
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(stringa(R.string.connessioneErrore), ultimoToast());
		// The button must be clickable again after the refusal so the player can retry.
		assertTrue(gioca.isClickable());
	}

	@Test
	public void adIsSkippedWhenAdsAreRemoved() {
		nuovoUtente();
		// With pubblicita at 1 the ad screen must finish at once and hand over to the round.
		DaGame.pubblicita = 1;
		Activity ads = avvia(AdsActivity.class);
		assertTrue(ads.isFinishing());
		aperta(PartitaActivity.class);
	}

	@Test
	public void noLivesShowsNextChallengeAndBuyingIsUnpaid() {
		nuovoUtente();
		HomeController home = new HomeController();
		for (int i = 0; i < 3; i++) {
			home.startSfida(DaGame.id);
		}
		gioca();
		Dialog dialog = ultimoDialog();
		assertEquals(stringa(R.string.viteTerminate), testo(dialog, R.id.titolo));
		assertTrue(testo(dialog, R.id.messaggio).startsWith(stringa(R.string.viteFinite)));
		clicca(dialog, R.id.dialogButtonSi);
		assertNull(shadowOf(app()).getNextStartedActivity());
		// The purchase is not paid, so bought and pending challenges together stay at zero locally
		// and on the server.
		assertEquals(0, DaGame.sfideComprate + DaGame.sfideTodo);
		assertEquals(0, home.getSituazioneUtente().getSfideComprate());
	}

	@Test
	public void savedGameResumesOnTheScreenOfItsLevel() {
		nuovoUtente();
		// Each pair maps a saved level to the screen expected to resume it: two levels per screen
		// from 1 to 10, and level 11 back on the four-row PartitaActivity.
		Object[][] livelli = { { 1, PartitaActivity.class }, { 2, PartitaActivity.class }, { 3, Partita5Activity.class },
				{ 4, Partita5Activity.class }, { 5, Partita6Activity.class }, { 6, Partita6Activity.class },
				{ 7, Partita8Activity.class }, { 8, Partita8Activity.class }, { 9, Partita9Activity.class },
				{ 10, Partita9Activity.class }, { 11, PartitaActivity.class } };
		for (Object[] livello : livelli) {
			DaGame.livello = (Integer) livello[0];
			DaGame.score = 40;
			// The old save is deleted before storing so each pass resumes only this level.
			// Resetting livello to 1 then proves the resumed level was read from storage.
			DaGame.deleteGameStatus(app());
			DaGame.storeGameStatus(app());
			DaGame.livello = 1;
			gioca();
			aperta((Class<? extends Activity>) livello[1]);
			assertEquals(((Integer) livello[0]).intValue(), DaGame.livello);
		}
		// Resuming a saved game must not spend a life, so all three challenges remain after the
		// eleven resumes.
		assertEquals(3, new HomeController().getSituazioneUtente().getSfideTodo());
	}
}
