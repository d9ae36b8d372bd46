/*
 * Plays the round screens by reading each row's answer from DaGame's static fields positionColorN
 * and positionColorEsaN via reflection, so a row can be answered rightly or wrongly on purpose.
 * Row views are found by resource name, since buttons and layouts are numbered per row. The tests
 * check row backgrounds and lives, game over on the last life or when the clock runs out, and that
 * a destroyed screen ends no game later. The last two tests check the bonus for a passed level
 * with the saved game, and walk through every screen with its rows and colours.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.cyberex.activities.GameoverActivity;
import com.cyberex.activities.MainActivity;
import com.cyberex.activities.Partita5Activity;
import com.cyberex.activities.Partita6Activity;
import com.cyberex.activities.Partita8Activity;
import com.cyberex.activities.Partita9Activity;
import com.cyberex.activities.PartitaActivity;
import com.cyberex.model.DaGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A round: rows answered true or false against the clock. */
public class PartitaTest extends AppTest {

	/**
	 * Looks up a view id by resource name, since row views are named like btnTrue1 and lay1.
	 */
	private static int id(String nome) {
		return app().getResources().getIdentifier(nome, "id", "com.cyberex");
	}

	/**
	 * A row is true when its two DaGame fields hold the same value; the fields are read as static
	 * ints, so a row number without a field throws.
	 */
	private static boolean corrisponde(int riga) throws Exception {
		return DaGame.class.getField("positionColor" + riga).getInt(null)
				== DaGame.class.getField("positionColorEsa" + riga).getInt(null);
	}

	/** Answers the row, rightly or wrongly. */
	private static void rispondi(Activity partita, int riga, boolean giusto) throws Exception {
		// For a true row with giusto false, vero is false and btnFalse is pressed, giving a wrong
		// answer; a false row with giusto true also presses btnFalse.
		boolean vero = corrisponde(riga) == giusto;
		partita.findViewById(id((vero ? "btnTrue" : "btnFalse") + riga)).performClick();
		attendi();
	}

	private static int sfondo(Activity partita, int riga) {
		// Returns the drawable resource the row's background came from, so tests can tell
		// shape_casella_ok from shape_casella_ko.
		return shadowOf(partita.findViewById(id("lay" + riga)).getBackground()).getCreatedFromResId();
	}

	/** Answers every row of the screen rightly, then continues to the next level. */
	private static void superaEContinua(Activity partita, int righe) throws Exception {
		for (int riga = 1; riga <= righe; riga++) {
			rispondi(partita, riga, true);
		}
		// After the last row a dialog is expected; its No button continues to the next level
		// instead of saving.
		clicca(ultimoDialog(), R.id.dialogButtonNo);
	}

	@Test
	public void rightAnswerMarksRowWrongOneCostsALife() throws Exception {
		nuovoUtente();
		PartitaActivity partita = avvia(PartitaActivity.class);
		rispondi(partita, 1, true);
		assertEquals(R.drawable.shape_casella_ok, sfondo(partita, 1));
		assertEquals(3, DaGame.vite);
		rispondi(partita, 2, false);
		assertEquals(R.drawable.shape_casella_ko, sfondo(partita, 2));
		assertEquals(2, DaGame.vite);
		assertEquals(stringa(R.string.vite) + " 2", testo(partita, R.id.vite));
	}

	@Test
	public void lastLifeOrTimeOutEndsTheGame() throws Exception {
		nuovoUtente();
		DaGame.vite = 1;
		// With one life left, a wrong answer on row 3 ends the game and records 5 as the screen
		// that ended it.
		rispondi(avvia(Partita5Activity.class), 3, false);
		aperta(GameoverActivity.class);
		assertEquals(stringa(R.string.alertGameOver), DaGame.mexGameOver);
		assertEquals(5, DaGame.partitaActivityGameOver);

		DaGame.vite = 3;
		Activity partita = avvia(Partita8Activity.class);
		// Idling 17 seconds of main-looper time is expected to run out the round's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
		assertTrue(partita.isFinishing());
		aperta(GameoverActivity.class);
		assertEquals(stringa(R.string.tempoScaduto), DaGame.mexGameOver);
	}

	@Test
	public void closedRoundScreenEndsNoGameLater() {
		nuovoUtente();
		for (Class<? extends Activity> schermata : Arrays.asList(PartitaActivity.class, Partita5Activity.class,
				Partita6Activity.class, Partita8Activity.class, Partita9Activity.class)) {
			// Each screen is fully created and destroyed first; its clock must not start a
			// game-over screen after 17 seconds.
			Robolectric.buildActivity(schermata).setup().pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
			assertNull(schermata.getSimpleName(), shadowOf(app()).getNextStartedActivity());
		}
	}

	@Test
	public void passedLevelAddsBonusAndSaveStoresTheGame() throws Exception {
		nuovoUtente();
		DaGame.livello = 2;
		DaGame.score = 10;
		PartitaActivity partita = avvia(PartitaActivity.class);
		// After 3.5 seconds, 12 seconds are expected to remain saved in tempoRisparmiato.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		int secondi = DaGame.tempoRisparmiato;
		assertEquals(12, secondi);
		// One wrong answer costs a life, so the saved game later holds 2 lives; rows 2 to 4 are
		// answered rightly to pass the level.
		rispondi(partita, 1, false);
		for (int riga = 2; riga <= 4; riga++) {
			rispondi(partita, riga, true);
		}
		Dialog dialog = ultimoDialog();
		// The bonus is twice the saved seconds: 12 * 2 = 24, shown as + 24 and added to the score
		// of 10 for 34.
		assertEquals("+ " + secondi * 2, testo(dialog, R.id.messaggio));
		assertEquals(10 + secondi * 2, DaGame.score);
		// Si saves and returns to the main screen; the fields are then reset so that
		// retrieveGameStatus must restore level 3, score 34 and 2 lives.
		clicca(dialog, R.id.dialogButtonSi);
		aperta(MainActivity.class);

		DaGame.livello = 1;
		DaGame.score = 0;
		DaGame.vite = 3;
		DaGame.retrieveGameStatus(app());
		assertEquals(3, DaGame.livello);
		assertEquals(10 + secondi * 2, DaGame.score);
		assertEquals(2, DaGame.vite);
	}

	@Test
	public void continueWalksTheScreensAndTheirColours() throws Exception {
		nuovoUtente();
		DaGame.livello = 2;
		// Starting at level 2, each step passes a screen and expects the next one. Rows go 4, 5,
		// 5, 6, 6, 8, 8, 9, 9, while distinct colours stay at 8 on the nine-row screens.
		Class<?>[] schermate = { PartitaActivity.class, Partita5Activity.class, Partita5Activity.class,
				Partita6Activity.class, Partita6Activity.class, Partita8Activity.class, Partita8Activity.class,
				Partita9Activity.class, Partita9Activity.class, PartitaActivity.class };
		int[] righe = { 4, 5, 5, 6, 6, 8, 8, 9, 9, 4 };
		int[] colori = { 4, 5, 5, 6, 6, 8, 8, 8, 8, 4 };
		Activity partita = avvia(PartitaActivity.class);
		for (int passo = 0; passo < schermate.length - 1; passo++) {
			// listaColori is checked through a set, so duplicates do not count, while
			// listaColoriEsa is checked by plain size.
			assertEquals(colori[passo], new HashSet<String>(DaGame.listaColori).size());
			assertEquals(colori[passo], DaGame.listaColoriEsa.size());
			superaEContinua(partita, righe[passo]);
			partita = segui(schermate[passo + 1].asSubclass(Activity.class));
		}
		// Nine continues from level 2 reach level 11, which is back on the four-row screen with
		// four colours.
		assertEquals(11, DaGame.livello);
		assertEquals(4, DaGame.listaColori.size());
		assertEquals(4, DaGame.listaColoriEsa.size());
	}
}
