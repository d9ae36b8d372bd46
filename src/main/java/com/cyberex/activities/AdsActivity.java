/*
 * Shows an interstitial ad before a game when DaGame.pubblicita is 0, and otherwise opens
 * PartitaActivity at once. The ad is requested in onCreate, and the listener shows it as soon as
 * it loads. Closing the ad and failing to load it both open PartitaActivity and finish this
 * screen, so the player reaches the game either way. FragmentMain's purchase flow sets
 * DaGame.pubblicita to a non-zero value, which makes this screen skip the ad.
 */
package com.cyberex.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.cyberex.R;
import com.cyberex.model.DaGame;
import com.cyberex.utils.Utility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsActivity extends Activity {

    private InterstitialAd interstitial;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		TextView txtCaricamento = findViewById(R.id.txtCaricamento);
		txtCaricamento.setText(getString(R.string.caricamentoMex));
		
		// Any value other than 0 means the player has ads turned off, so the ad setup below is
		// skipped entirely.
		if (DaGame.pubblicita == 0) {
			//Ads
	        // prepare the Interstitial Ad
	        interstitial = new InterstitialAd(AdsActivity.this);
	        // Insert the Ad Unit ID
	        interstitial.setAdUnitId(DaGame.ADMOB_APPUNIT);
	 
	        // Request for Ads
	        AdRequest adRequest = null;
	        // Any mode other than PRODUCTION, in any letter case, builds a test request. The test
	        // request registers this device by hashing its ANDROID_ID with Utility.md5 and
	        // upper-casing the result.
	        if (DaGame.adMobMode.equalsIgnoreCase("PRODUCTION")) { //PRODUCTION prima di rilasciare l'app!
	        	adRequest = new AdRequest.Builder().build();
	        } else { //TEST
	        	String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);  
	        	adRequest = new AdRequest.Builder().addTestDevice(Utility.md5(deviceId).toUpperCase()).build();
	             
	        }
	 
	        // Load ads into Interstitial Ads
	        interstitial.setAdListener(new AdListener() {
	            // The ad is shown only after this load callback fires. Calling show() earlier
	            // would find no content to display.
	            public void onAdLoaded() {
	            	displayInterstitial();
	            }
	            
	        	@Override
	            public void onAdClosed() {
	        		// Finishing removes this screen from the back stack, so pressing back in the
	        		// game does not return to a blank loading screen.
	        		startActivity(new Intent(AdsActivity.this, PartitaActivity.class));
	            	finish();
	            }
	        	@Override
	            public void onAdFailedToLoad(int errorCode) {
	        		startActivity(new Intent(AdsActivity.this, PartitaActivity.class));
	            	finish();
	            }
	        });
	        interstitial.loadAd(adRequest);
		} else {
			startActivity(new Intent(this, PartitaActivity.class));
            finish();
		}
		
	}
	
	/**
	 * Checks isLoaded again before show(), so the call does nothing if the ad is not ready.
	 */
	private void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
}
