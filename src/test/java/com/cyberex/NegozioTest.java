/*
 * Tests the shop on tab 2 of the main screen and the check of expired subscriptions at start-up.
 * The list must show five products in a fixed order, each with its price or the bought text, and
 * it follows DaGame.pubblicita. Buying from the list only records the price and starts no billing
 * flow. A purchase result fed by hand must record ad removal locally and on the server. A stubbed
 * billing service that reports an old, non-renewing subscription must turn the ads back on.
 */
package com.cyberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.android.vending.billing.IInAppBillingService;
import com.cyberex.activities.FragmentNegozio;
import com.cyberex.activities.MainActivity;
import com.cyberex.controllers.HomeController;
import com.cyberex.controllers.NegozioController;
import com.cyberex.model.DaGame;

import java.util.ArrayList;

import org.junit.Test;

/** The shop tab, and the check of expired purchases. */
public class NegozioTest extends AppTest {

	/**
	 * Selects tab 2, lets the fragment load, then returns the first attached FragmentNegozio; it
	 * fails the test if none is found.
	 */
	private static FragmentNegozio negozio(MainActivity main) {
		((TabLayout) main.findViewById(R.id.tablayout)).getTabAt(2).select();
		attendi();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FragmentNegozio) {
				return (FragmentNegozio) fragment;
			}
		}
		throw new AssertionError("no shop tab");
	}

	@Test
	public void shopShowsProductsByOrderWithPriceOrBought() {
		nuovoUtente();
		new NegozioController().aggiornaViteinfinite(DaGame.id, 1);
		ListView lista = negozio(avvia(MainActivity.class)).getView().findViewById(R.id.lis);
		int[] descrizioni = { R.string.negozio1, R.string.negozio2, R.string.negozio3, R.string.negozio4, R.string.negozio5 };
		// Prices use a decimal comma; the fifth row shows bought because infinite lives were
		// turned on above.
		String[] bottoni = { "1,99 €", "1,59 €", "2,59 €", "4,59 €", stringa(R.string.comprato) };
		assertEquals(5, lista.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			View riga = lista.getAdapter().getView(i, null, lista);
			assertEquals(stringa(descrizioni[i]), testo(riga, R.id.lblDescrizione));
			assertEquals(bottoni[i], testo(riga, R.id.btnCompra));
		}
		// With ads removed locally, the first row's button must read bought on the next getView,
		// without reloading the list.
		DaGame.pubblicita = 1;
		View riga = lista.getAdapter().getView(0, null, lista);
		assertEquals(stringa(R.string.comprato), testo(riga, R.id.btnCompra));
	}

	@Test
	public void buyingIsUnpaidAndAPaidPurchaseIsRecorded() {
		nuovoUtente();
		MainActivity main = avvia(MainActivity.class);
		FragmentNegozio negozio = negozio(main);
		ListView lista = negozio.getView().findViewById(R.id.lis);
		lista.getAdapter().getView(0, null, lista).findViewById(R.id.btnCompra).performClick();
		attendi();
		// The click records the price 1.99 in DaGame.costo, but no billing flow starts and the ads
		// stay on.
		assertEquals(1.99, DaGame.costo, 0.001);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertEquals(0, DaGame.pubblicita);

		// The result is fed with request code 1001 and RESULT_OK; the productId remove_ads_sub
		// must set pubblicita to 1 locally and on the server.
		Intent acquisto = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"remove_ads_sub\",\"orderId\":\"o2\"}");
		negozio.onActivityResult(1001, Activity.RESULT_OK, acquisto);
		attendi();
		assertEquals(stringa(R.string.negozioAcquistoOk), ultimoToast());
		assertEquals(1, DaGame.pubblicita);
		assertEquals(1, new HomeController().getSituazioneUtente().getPubblicita());
	}

	@Test
	public void expiredPurchaseBringsTheAdsBack() {
		nuovoUtente();
		new NegozioController().aggiornaPubblicita(DaGame.id, 1);
		DaGame.pubblicita = 1;
		// Binding to the billing service is declared to fail, so no real service connects and the
		// test relies on the stub set in DaGame.mService.
		shadowOf(app()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		// 400 days is 400 * 24 * 60 * 60 * 1000 = 34,560,000,000 ms, more than a year; the long
		// suffix keeps the product from overflowing int.
		final long unAnnoFa = System.currentTimeMillis() - 400L * 24 * 60 * 60 * 1000;
		DaGame.mService = new IInAppBillingService.Stub() {
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				ArrayList<String> acquisti = new ArrayList<String>();
				// One subscription bought 400 days ago with autoRenewing false is the expired
				// case; response code 0 marks the call as successful.
				acquisti.add("{\"productId\":\"remove_ads_sub\",\"purchaseTime\":" + unAnnoFa + ",\"autoRenewing\":false}");
				Bundle risposta = new Bundle();
				risposta.putInt("RESPONSE_CODE", 0);
				risposta.putStringArrayList("INAPP_PURCHASE_DATA_LIST", acquisti);
				return risposta;
			}
		};
		avvia(MainActivity.class);
		// Starting the main screen runs the check, which must turn ads back on both locally and on
		// the server.
		assertEquals(0, DaGame.pubblicita);
		assertEquals(0, new HomeController().getSituazioneUtente().getPubblicita());
	}
}
