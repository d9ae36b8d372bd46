/*
 * Tests the leaderboard against the live server. It registers a long-named player with score
 * 1000000, then the test's own player with 999999, opens MainActivity and finds FragmentClassifica
 * among its fragments. It then checks the row views the adapter builds: the own row is highlighted
 * and shows its score, the other row has no background and a shortened name, and the own position
 * is one below the other.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.cyberex.activities.FragmentClassifica;
import com.cyberex.activities.MainActivity;
import com.cyberex.controllers.ClassificaController;
import com.cyberex.controllers.HomeController;
import com.cyberex.controllers.RegisterController;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;

import java.util.HashMap;

import org.junit.Test;

/** The leaderboard tab. */
public class ClassificaTest extends AppTest {

	/**
	 * Matches rows by the TAG_USERNAME key and builds a fresh view for the match. A player outside
	 * the loaded rows fails the test with the AssertionError below.
	 */
	private static View riga(ListView lista, String username) {
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			HashMap<?, ?> voce = (HashMap<?, ?>) lista.getAdapter().getItem(i);
			if (username.equals(voce.get(ClassificaController.TAG_USERNAME))) {
				return lista.getAdapter().getView(i, null, lista);
			}
		}
		throw new AssertionError(username + " is not on the leaderboard");
	}

	@Test
	public void leaderboardRanksPlayersHighlightsOwnRowAndCutsLongNames() {
		String lungo = "un_nome_molto_lungo_" + System.nanoTime() % 100000;
		// This registration's result isn't checked, unlike in nuovoUtente.
		new RegisterController().effettuaRegistrazione(lungo, PASSWORD, lungo + "@posta.it", "", "0");
		new HomeController().closeSfida(DaGame.id, 1000000);
		LoginResultGame io = nuovoUtente();
		// One point less ranks this player just below the long-named one, as the last assertion
		// expects.
		new HomeController().closeSfida(DaGame.id, 999999);

		MainActivity main = avvia(MainActivity.class);
		FragmentClassifica classifica = null;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentClassifica) {
				classifica = (FragmentClassifica) fragment;
			}
		}
		// The fragment must already have its view, which holds once avvia has idled the looper.
		ListView lista = classifica.getView().findViewById(R.id.lis);

		View mia = riga(lista, io.getUsername());
		// The own row must carry exactly this background colour.
		assertEquals(Color.parseColor("#009688"), ((ColorDrawable) mia.getBackground()).getColor());
		assertEquals("999999", testo(mia, R.id.max));
		View altra = riga(lista, lungo);
		// Other rows get no background at all.
		assertNull(altra.getBackground());
		// Keeps 17 characters: "un_nome_molto_lungo_..." is shown as "un_nome_molto_lun...".
		assertEquals(lungo.substring(0, 17) + "...", testo(altra, R.id.username));
		assertEquals(Integer.parseInt(testo(altra, R.id.posizione)) + 1,
				Integer.parseInt(testo(mia, R.id.posizione)));
	}
}
