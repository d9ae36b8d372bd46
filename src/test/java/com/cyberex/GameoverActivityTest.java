/*
 * Checks the game-over screen against the shared static state in DaGame. The first test sets a
 * message, score, level and saved game, presses OK, and expects three things: the best score is
 * kept, the round state is reset, and the saved game is gone before the ad and home screens
 * follow. The second test presses continue and double without a purchase and expects nothing to
 * start. The third feeds a purchase result by hand and expects three lives, then a return to the
 * round screen that ended the game.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.cyberex.activities.AdsGameOverActivity;
import com.cyberex.activities.GameoverActivity;
import com.cyberex.activities.MainActivity;
import com.cyberex.activities.Partita6Activity;
import com.cyberex.controllers.HomeController;
import com.cyberex.model.DaGame;

import org.junit.Test;

public class GameoverActivityTest extends AppTest {

	@Test
	public void okClosesTheChallengeKeepsTheBestScoreAndGoesHome() {
		nuovoUtente();
		DaGame.mexGameOver = stringa(R.string.tempoScaduto);
		DaGame.score = 150;
		DaGame.livello = 7;
		DaGame.storeGameStatus(app());
		GameoverActivity gameover = avvia(GameoverActivity.class);
		assertEquals(stringa(R.string.tempoScaduto), testo(gameover, R.id.messaggio));
		assertEquals(stringa(R.string.scoreFinale) + " 150", testo(gameover, R.id.totale));
		clicca(gameover, R.id.dialogButtonOK);
		// A fresh player has no earlier best, so the closed score of 150 becomes the maximum while
		// score and level go back to 0 and 1.
		assertEquals(150, DaGame.max);
		assertEquals(0, DaGame.score);
		assertEquals(1, DaGame.livello);
		assertEquals(false, DaGame.isGameSaved(app()));
		segui(AdsGameOverActivity.class);
		aperta(MainActivity.class);

		// A lower second score of 90 must leave the maximum at 150, both in DaGame and in what the
		// server reports through HomeController.
		DaGame.score = 90;
		clicca(avvia(GameoverActivity.class), R.id.dialogButtonOK);
		assertEquals(150, DaGame.max);
		assertEquals(150, new HomeController().getSituazioneUtente().getMax());
	}

	@Test
	public void continueAndDoubleAreUnpaid() {
		nuovoUtente();
		DaGame.score = 80;
		GameoverActivity gameover = avvia(GameoverActivity.class);
		clicca(gameover, R.id.continua);
		clicca(gameover, R.id.raddoppia);
		// Without a purchase neither button may open a billing flow or any other screen, and the
		// score must stay at 80.
		assertNull(shadowOf(gameover).getNextStartedActivityForResult());
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertEquals(80, DaGame.score);
	}

	@Test
	public void paidContinueGivesThreeLivesOnTheSameScreen() {
		nuovoUtente();
		DaGame.vite = 0;
		// The value 6 is the screen that ended the game, and Partita6Activity must open after OK.
		DaGame.partitaActivityGameOver = 6;
		GameoverActivity gameover = avvia(GameoverActivity.class);
		// The purchase result is built by hand and fed with request code 1001 and RESULT_OK; its
		// orderId is expected to end up in DaGame.token.
		Intent acquisto = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"continua\",\"orderId\":\"ordine1\"}");
		gameover.onActivityResult(1001, Activity.RESULT_OK, acquisto);
		attendi();
		Dialog dialog = ultimoDialog();
		assertEquals(stringa(R.string.continuaNuoveVite), testo(dialog, R.id.messaggio));
		assertEquals(3, DaGame.vite);
		assertEquals("ordine1", DaGame.token);
		clicca(dialog, R.id.dialogButtonOK);
		aperta(Partita6Activity.class);
	}
}
