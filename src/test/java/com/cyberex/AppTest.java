/*
 * Base of the Robolectric tests. Before each test it starts the game server if this class hasn't
 * yet, makes AsyncTasks run on the calling thread, gives the package a signature and a connected
 * Wi-Fi network, and points DaGame.urlServer at the colorgame.server system property. It also
 * resets DaGame's static game state so one test doesn't leak into the next. The helpers drive
 * screens the way a user would: avvia starts an activity fully and idles the main looper so posted
 * results land, clicca clicks and idles, and aperta and segui follow the screen the app opened
 * next.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cyberex.activities.SplashScreenActivity;
import com.cyberex.controllers.RegisterController;
import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.DatiSessione;

import gameserver.GameServer;

import java.net.BindException;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app against the game-server stand-in on this machine, as the device would: a working
 * Wi-Fi connection, and AsyncTasks run in order so that each step can be awaited.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static, so the start is tried once per loaded class; a BindException from a second start
	 * also counts as started.
	 */
	private static boolean serverAvviato;
	/**
	 * The counter keeps usernames distinct within a run; the nanoTime suffix in nuovoUtente helps
	 * keep them distinct across runs.
	 */
	private static final AtomicInteger utenti = new AtomicInteger();
	protected static final String PASSWORD = "segreta1";

	@Before
	public void preparaDispositivo() throws Exception {
		if (!serverAvviato) {
			try {
				GameServer.start();
			} catch (BindException e) {
				// already started by another sandbox of this run
			}
			serverAvviato = true;
		}
		// Background work now runs at once, but results are posted to the main looper and arrive
		// only when it idles, which attendi does.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// an installed app is signed
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("com.cyberex").signatures =
				new Signature[] { new Signature("0123456789abcdef") };
		// Wi-Fi isn't a mobile type, so Connectivity ignores the subtype and counts the connection
		// as fast.
		rete(ConnectivityManager.TYPE_WIFI, 0);
		// Without the property the URL starts with the text "null".
		DaGame.urlServer = System.getProperty("colorgame.server") + "/col/";
		DaGame.id = 0;
		DaGame.facebookId = null;
		DaGame.connesso = 0;
		DaGame.pubblicita = 0;
		DaGame.viteinfinite = 0;
		DaGame.vite = 3;
		DaGame.livello = 1;
		DaGame.score = 0;
		DaGame.tempoPartenza = 16000;
		DaGame.mService = null;
		// Cleared before refilling, because these lists are static and would otherwise grow with
		// every test.
		DaGame.listaColori.clear();
		DaGame.listaColoriEsa.clear();
		for (int i = 1; i <= 4; i++) {
			aggiungiColore(i);
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void aggiungiColore(int i) {
		Context c = app();
		// Each name, from colore1 to colore4 and coloreEsa1 to coloreEsa4, must exist: a missing
		// one gives identifier 0, and getString then throws Resources.NotFoundException.
		DaGame.listaColori.add(c.getString(c.getResources().getIdentifier("colore" + i, "string", "com.cyberex")));
		DaGame.listaColoriEsa.add(c.getString(c.getResources().getIdentifier("coloreEsa" + i, "string", "com.cyberex")));
	}

	protected static void rete(int tipo, int sottotipo) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, tipo,
				sottotipo, true, NetworkInfo.State.CONNECTED));
	}

	/** Registers a new player on the server; the app then holds its session, as after a login. */
	protected static LoginResultGame nuovoUtente() {
		// Gives names such as "giocatore3_12345".
		String username = "giocatore" + utenti.incrementAndGet() + "_" + System.nanoTime() % 100000;
		LoginResultGame utente = new RegisterController().effettuaRegistrazione(username, PASSWORD,
				username + "@posta.it", "", "0");
		// Fails the test at once unless the registration returned the success code.
		assertEquals("000", utente.getErrorCode());
		return utente;
	}

	protected static SharedPreferences sessione() {
		return app().getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE);
	}

	protected static void attendi() {
		// Runs every task the main looper has due now, including AsyncTask results and posted
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T avvia(Class<T> classe) {
		return avvia(classe, new Intent(app(), classe));
	}

	protected static <T extends Activity> T avvia(Class<T> classe, Intent intent) {
		// setup takes the activity through create, start, resume and visible before the looper is
		// idled.
		ActivityController<T> controller = Robolectric.buildActivity(classe, intent).setup();
		attendi();
		return controller.get();
	}

	/** Starts the app as the launcher does. */
	protected static SplashScreenActivity avviaDalLauncher() {
		// Uses the same action and category as the launcher, so the splash screen sees a normal
		// start.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.cyberex", SplashScreenActivity.class.getName());
		return avvia(SplashScreenActivity.class, launcher);
	}

	protected static void scrivi(Activity activity, int id, String testo) {
		((TextView) activity.findViewById(id)).setText(testo);
	}

	protected static void clicca(Activity activity, int id) {
		activity.findViewById(id).performClick();
		attendi();
	}

	protected static void clicca(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		attendi();
	}

	protected static String testo(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	protected static String testo(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String testo(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String ultimoToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog ultimoDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static String stringa(int id) {
		return app().getString(id);
	}

	/** The next screen the app opened, checked to be of the given class. */
	protected static Intent aperta(Class<? extends Activity> classe) {
		// Each call takes the intent off Robolectric's queue, so the next call sees the following
		// started screen.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen opened, expected " + classe.getSimpleName(), intent);
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the next screen, which must be of the given class. */
	protected static <T extends Activity> T segui(Class<T> classe) {
		return avvia(classe, aperta(classe));
	}
}
