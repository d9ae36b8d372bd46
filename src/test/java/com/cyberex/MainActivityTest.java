/*
 * Checks the main screen: the home tab's player data, the three tabs and the home tab's buttons.
 * The home method finds the FragmentMain among the attached fragments, and GiocaTest and
 * ProfiloActivityTest use it to reach the same tab. Server state is set up through the controllers
 * before the screen starts, so the displayed values come from the server. Share, rate and settings
 * are checked through the intents they start.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cyberex.activities.FragmentMain;
import com.cyberex.activities.MainActivity;
import com.cyberex.activities.ProfiloActivity;
import com.cyberex.controllers.HomeController;
import com.cyberex.controllers.NegozioController;
import com.cyberex.model.DaGame;
import com.cyberex.model.InfoUtente;
import com.cyberex.model.LoginResultGame;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	/**
	 * Returns the view of the first FragmentMain attached to the activity, or fails the test with
	 * an AssertionError if none is attached.
	 */
	static View home(MainActivity main) {
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentMain) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no home tab");
	}

	@Test
	public void homeShowsPlayerLivesMaxAndTabs() {
		LoginResultGame utente = nuovoUtente();
		// Closing a challenge with 120 on the server is expected to become the maximum shown on
		// the home tab.
		new HomeController().closeSfida(DaGame.id, 120);
		MainActivity main = avvia(MainActivity.class);
		View home = home(main);
		assertEquals(utente.getUsername(), testo(home, R.id.username));
		assertEquals("3", testo(home, R.id.lblVite));
		assertEquals("120", testo(home, R.id.lblMax));

		TabLayout tabs = main.findViewById(R.id.tablayout);
		assertEquals(3, tabs.getTabCount());
		// Tabs 1, 2 and 0 in turn must set the shared title to the ranking, shop and dashboard
		// texts.
		tabs.getTabAt(1).select();
		assertEquals(stringa(R.string.classificaGenerale), testo(main, R.id.titolo));
		tabs.getTabAt(2).select();
		assertEquals(stringa(R.string.negozio), testo(main, R.id.titolo));
		tabs.getTabAt(0).select();
		assertEquals(stringa(R.string.dashboard), testo(main, R.id.titolo));
	}

	@Test
	public void infiniteLivesShowTheirText() {
		nuovoUtente();
		// With infinite lives turned on at the server, the lives label shows the negozio5 text
		// instead of a number.
		new NegozioController().aggiornaViteinfinite(DaGame.id, 1);
		View home = home(avvia(MainActivity.class));
		assertEquals(stringa(R.string.negozio5), testo(home, R.id.lblVite));
	}

	@Test
	public void helpGuideShareRateAndProfile() {
		LoginResultGame utente = nuovoUtente();
		View home = home(avvia(MainActivity.class));

		home.findViewById(R.id.help).performClick();
		assertNotNull(ultimoDialog().findViewById(R.id.dialogButtonOK));
		clicca(ultimoDialog(), R.id.dialogButtonOK);
		home.findViewById(R.id.btnComeSiGioca).performClick();
		assertNotNull(ultimoDialog().findViewById(R.id.dialogButtonOK));
		clicca(ultimoDialog(), R.id.dialogButtonOK);

		home.findViewById(R.id.layShare).performClick();
		// Share must start a chooser that wraps an ACTION_SEND intent.
		Intent scelta = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
		Intent condividi = scelta.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, condividi.getAction());

		home.findViewById(R.id.layLike).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.cyberex",
				shadowOf(app()).getNextStartedActivity().getDataString());

		home.findViewById(R.id.layImpostazioni).performClick();
		attendi();
		// The profile screen receives the player's details as a serializable extra named info,
		// whose email must match the player's.
		InfoUtente info = (InfoUtente) aperta(ProfiloActivity.class).getSerializableExtra("info");
		assertEquals(utente.getEmail(), info.getEmail());
	}
}
