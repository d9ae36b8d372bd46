/*
 * Holds the app's global mutable state as static fields: the server URL chosen once at class load,
 * the signed-in user's profile, the running game (lives, level, score, start time), nine color
 * slots per grid and in-app billing data. initializeUserInfo and updateSituazioneUtente copy
 * server results into these fields, the second touching fewer of them. storeGameStatus,
 * retrieveGameStatus, isGameSaved and deleteGameStatus persist level, score and lives as
 * attribute/value rows through DatabaseHandler.
 */
package com.cyberex.model;

import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.cyberex.utils.DatabaseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DaGame {
	// PRODUCTION or DEBUG
	public static String mode = "PRODUCTION";
	public static String adMobMode = "PRODUCTION";
	// Server di riferimento
	public static String daServer = "";

	// Server da usare
	public static String urlServer = "";

	// Variabili attributi
	public static long id;
	
	public static long avatar;
	
	public static String facebookId;
	
	public static long coins;

	public static Date lastSfida;

	public static Date nextSfida;

	public static long sfideComprate;

	public static long sfideTodo;
	
	public static long max;
	
	public static int pubblicita;
	
	public static int viteinfinite;


	// Altre varie
	public static List<String> listaColori = new ArrayList<String>();
	public static List<String> listaColoriEsa = new ArrayList<String>();

	/**
	 * Defaults for a fresh game; retrieveGameStatus overwrites vite, livello and score from a
	 * saved game.
	 */
	public static int vite = 3;
	public static int livello = 1;
	public static int tempoPartenza = 16000; // 16 secondi iniziali 
	public static long score = 0;

	public static int tempoRisparmiato = 0;
	
	// Posizione --> colore
	public static int positionColor1 = 0;
	public static int positionColor2 = 0;
	public static int positionColor3 = 0;
	public static int positionColor4 = 0;
	public static int positionColor5 = 0;
	public static int positionColor6 = 0;
	public static int positionColor7 = 0;
	public static int positionColor8 = 0;
	public static int positionColor9 = 0;

	// Posizione --> colore
	public static String randomColor1 = "";
	public static String randomColor2 = "";
	public static String randomColor3 = "";
	public static String randomColor4 = "";
	public static String randomColor5 = "";
	public static String randomColor6 = "";
	public static String randomColor7 = "";
	public static String randomColor8 = "";
	public static String randomColor9 = "";
	
	// Posizione --> colore esattore Standard
	public static int positionColorEsa1 = 0;
	public static int positionColorEsa2 = 0;
	public static int positionColorEsa3 = 0;
	public static int positionColorEsa4 = 0;
	public static int positionColorEsa5 = 0;
	public static int positionColorEsa6 = 0;
	public static int positionColorEsa7 = 0;
	public static int positionColorEsa8 = 0;
	public static int positionColorEsa9 = 0;
	
	// Posizione --> colore esattore
	public static String randomColorEsa1 = " ";
	public static String randomColorEsa2 = " ";
	public static String randomColorEsa3 = " ";
	public static String randomColorEsa4 = " ";
	public static String randomColorEsa5 = " ";
	public static String randomColorEsa6 = " ";
	public static String randomColorEsa7 = " ";
	public static String randomColorEsa8 = " ";
	public static String randomColorEsa9 = " ";
	
	// Risultato in game
	public static int partitaActivityGameOver = 1;
	public static String mexGameOver = "";

	// Variabili di ambiente
	public static String token = "";
	
	public static String username;
	
	public static String password;
	
	public static String mail;
	
	public static int connesso;
	
	public static String news = "";

	/**
	 * Attribute names under which level, score and lives are saved; retrieveGameStatus matches
	 * them ignoring case.
	 */
	private static String LIVELLO = "livello";
	private static String SCORE = "score";
	private static String VITE = "vite";
	public static DisplayImageOptions defaultOptions;
	
	// AdMob APP_UNIT_ID
	public static String ADMOB_APPUNIT = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	// Variabile costi in game
	public static double costo;

	// InApp
	public static ArrayList<String> skuList = new ArrayList<String>();
	public static IInAppBillingService mService;
	public static Bundle skuDetails = new Bundle();
	
	
	//Gestione parametri del server
    static{
    	// Runs once at class load, after the field initializers above, so mode is read at its
    	// declared value; reassigning mode later never recomputes daServer or urlServer. In
    	// production the colorgame.server system property can override the server.
    	if ("PRODUCTION".equals(mode)) {
        	daServer = System.getProperty("colorgame.server", "https://203.0.113.10");
    	} else {
        	daServer = "http://192.168.1.121:8080";
    	}
    	// urlServer ends with a slash so callers append endpoint names directly, as in
    	// urlServer.concat("exec_register.do").
    	urlServer = daServer.concat("/col/");
    }

	/**
	 * Copies every profile field from a login or registration result; dates are copied only when
	 * non-null, so a result without them keeps the previous lastSfida and nextSfida.
	 */
	public static void initializeUserInfo(LoginResultGame loginResultGame) {
		DaGame.coins = loginResultGame.getCoins();
		DaGame.mail = loginResultGame.getEmail();
		DaGame.sfideComprate = loginResultGame.getSfideComprate();
		DaGame.sfideTodo = loginResultGame.getSfideTodo();
		DaGame.facebookId = loginResultGame.getFacebookId();
		DaGame.id = loginResultGame.getId();
		DaGame.avatar = loginResultGame.getAvatar();
		DaGame.username = loginResultGame.getUsername();
		if (loginResultGame.getLastSfida() != null) DaGame.lastSfida = loginResultGame.getLastSfida();
		if (loginResultGame.getNextSfida() != null) DaGame.nextSfida = loginResultGame.getNextSfida();
		DaGame.max = loginResultGame.getMax();
		DaGame.pubblicita = loginResultGame.getPubblicita();
		DaGame.connesso = loginResultGame.getConnesso();
		DaGame.viteinfinite = loginResultGame.getViteinfinite();
	}
	
	/**
	 * Refreshes only the values that change during play: unlike initializeUserInfo it leaves id,
	 * username, avatar, mail and connesso untouched and also sets news. Null dates again keep the
	 * previous ones.
	 */
	public static void updateSituazioneUtente(SituazioneUtente situazione) {
		DaGame.facebookId = situazione.getFacebookId();
		DaGame.coins = situazione.getCoins();
		if (situazione.getLastSfida() != null) DaGame.lastSfida = situazione.getLastSfida();
		if (situazione.getNextSfida() != null) DaGame.nextSfida = situazione.getNextSfida();
		DaGame.sfideComprate = situazione.getSfideComprate();
		DaGame.sfideTodo = situazione.getSfideTodo();
		DaGame.max = situazione.getMax();
		DaGame.pubblicita = situazione.getPubblicita();
		DaGame.news = situazione.getNews();
		DaGame.viteinfinite = situazione.getViteinfinite();
	}

	/**
	 * Wraps one attribute/value pair as a SituationGameItem and appends it to items.
	 */
	private static void addItem(ArrayList<SituationGameItem> items, String attributo,
	        String valore) {
	    final SituationGameItem item = new SituationGameItem();
	    item.setAttributo(attributo);
	    item.setValore(valore);
	    items.add(item);
	}

	/**
	 * Removes every saved row, so isGameSaved returns false afterwards.
	 */
	public static void deleteGameStatus(Context context) {
		final DatabaseHandler database = new DatabaseHandler(context);
	    database.deleteSituazioneGame();
    }
	
	/**
	 * True when the table has at least one row, whatever its attribute.
	 */
	public static boolean isGameSaved(Context context) {
		final DatabaseHandler database = new DatabaseHandler(context);
	    return database.isPartitaSalvata();
    }
	
	/**
	 * Adds three rows without clearing old ones, so repeated saves accumulate duplicates unless
	 * deleteGameStatus runs first. retrieveGameStatus then lets the later rows in cursor order
	 * win.
	 */
	public static void storeGameStatus(Context context) {
		final DatabaseHandler database = new DatabaseHandler(context);

	    final ArrayList<SituationGameItem> items = new ArrayList<SituationGameItem>();
	    addItem(items, LIVELLO, String.valueOf(livello));
	    addItem(items, SCORE, String.valueOf(score));
	    addItem(items, VITE, String.valueOf(vite));

	    database.addSituazioneGame(items);
    }
	
	/**
	 * Rows with unknown attributes are ignored, and an empty table leaves the fields unchanged; a
	 * value that does not parse as an int makes Integer.parseInt throw NumberFormatException.
	 */
	public static void retrieveGameStatus(Context context) {
		final DatabaseHandler database = new DatabaseHandler(context);
	    final List<SituationGameItem> items = database.getSituazioneGame();
	    for ( int i = 0; i < items.size(); i++ ) {
	    	SituationGameItem item = items.get(i);
	    	if (LIVELLO.equalsIgnoreCase(item.getAttributo())) livello = Integer.parseInt(item.getValore());
	    	if (SCORE.equalsIgnoreCase(item.getAttributo())) score = Integer.parseInt(item.getValore());
	    	if (VITE.equalsIgnoreCase(item.getAttributo())) vite = Integer.parseInt(item.getValore());
	    }

    }
	
}
