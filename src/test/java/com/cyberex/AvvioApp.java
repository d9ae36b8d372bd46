package com.cyberex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as the launcher does, against the game-server
 * stand-in on this machine, and prints the screen that it reaches with the texts it shows.
 * Run by the README's start command, not by the test suite.
 */
public class AvvioApp extends AppTest {

	@Test
	public void avvia() throws Exception {
		Activity schermata = avviaDalLauncher();
		Intent prossima;
		for (int passi = 0; passi < 10
				&& (prossima = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; passi++) {
			schermata = avvia(Class.forName(prossima.getComponent().getClassName()).asSubclass(Activity.class), prossima);
		}
		System.out.println("Schermata raggiunta: " + schermata.getClass().getSimpleName());
		stampa(schermata.getWindow().getDecorView());
	}

	private static void stampa(View view) {
		if (view instanceof TextView && view.isShown()) {
			TextView testo = (TextView) view;
			System.out.println("  [" + view.getClass().getSimpleName() + "] "
					+ (testo.getText().length() > 0 ? testo.getText() : testo.getHint()));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				stampa(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
