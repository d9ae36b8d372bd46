/*
 * Stores level, score and lives in the saved game, overwrites the fields, and restores them to
 * check that the stored values come back. It then deletes the save and checks that none remains.
 * It expects no saved game at the start.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyberex.model.DaGame;

import org.junit.Test;

/** The saved game, kept in SQLite. */
public class DaGameTest extends AppTest {

	@Test
	public void savedGameIsStoredRetrievedAndDeleted() {
		assertFalse(DaGame.isGameSaved(app()));
		DaGame.livello = 7;
		DaGame.score = 321;
		DaGame.vite = 2;
		DaGame.storeGameStatus(app());
		assertTrue(DaGame.isGameSaved(app()));

		// New values, so the assertions below can only pass through retrieveGameStatus.
		DaGame.livello = 1;
		DaGame.score = 0;
		DaGame.vite = 3;
		DaGame.retrieveGameStatus(app());
		assertEquals(7, DaGame.livello);
		assertEquals(321, DaGame.score);
		assertEquals(2, DaGame.vite);

		DaGame.deleteGameStatus(app());
		assertFalse(DaGame.isGameSaved(app()));
	}
}
