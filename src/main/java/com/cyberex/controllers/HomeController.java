/*
 * Fetches the player's game situation from the server and starts and closes challenges, each
 * through a POST to a URL built from DaGame.urlServer and a user id. getSituazioneUtente uses
 * DaGame.id, copies the fields it finds into a SituazioneUtente and passes that object to
 * DaGame.updateSituazioneUtente. startSfida and closeSfida turn any exception into false or -1
 * instead of throwing.
 */
package com.cyberex.controllers;

import com.cyberex.model.DaGame;
import com.cyberex.model.SituazioneUtente;
import com.cyberex.utils.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeController {

	private JSONParser jsonParser;
	/**
	 * Holds the last object returned by getSituazioneUtente and is replaced on every call.
	 */
	private JSONObject result;
	
	public HomeController(){
		jsonParser = new JSONParser();
	}
	
	public SituazioneUtente getSituazioneUtente() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String urlString = DaGame.urlServer.concat("/users/")
				.concat(String.valueOf(DaGame.id)).concat("/get_situazione_utente.do");
		// No form parameters are sent; the user is identified only by the id in the URL path.
		result = jsonParser.makeHttpRequest(urlString, "POST", params);
		SituazioneUtente situazione = new SituazioneUtente();
		// Check for result
		try {
			// A null response skips all parsing, so an empty SituazioneUtente is returned and
			// DaGame is not updated.
			if (result != null) {
				// Storing  json item in variable
				if(result.has("sfideComprate") && !result.isNull("sfideComprate")) {
					// Each key is read only when it is both present and non-null, so a missing or
					// JSON-null key leaves the default value instead of throwing.
					situazione.setSfideComprate(result.getInt("sfideComprate"));
				}
				if(result.has("sfidetodo") && !result.isNull("sfidetodo")) {
					situazione.setSfideTodo(result.getInt("sfidetodo"));
				}
				if(result.has("lastSfida") && !result.isNull("lastSfida")) {
					Date lastSfida = new Date();
					// The server value is taken as milliseconds since the epoch; for example, 0
					// becomes 1 Jan 1970 00:00 UTC.
					lastSfida.setTime(result.getLong("lastSfida"));
					
					situazione.setLastSfida(lastSfida);
				}
				if(result.has("nextSfida") && !result.isNull("nextSfida")) {
					Date nextSfida = new Date();
					nextSfida.setTime(result.getLong("nextSfida"));
					
					situazione.setNextSfida(nextSfida);
				}
				if (result.has("facebookId") && !result.isNull("facebookId")) {
					situazione.setFacebookId(result.getString("facebookId"));
				}
				if(result.has("coins") && !result.isNull("coins")) {
					situazione.setCoins(result.getInt("coins"));
				}
				if(result.has("pubblicita") && !result.isNull("pubblicita")) {
					situazione.setPubblicita(result.getInt("pubblicita"));
				}
				if(result.has("viteinfinite") && !result.isNull("viteinfinite")) {
					situazione.setViteinfinite(result.getInt("viteinfinite"));
				}
				if(result.has("max") && !result.isNull("max")) {
					situazione.setMax(result.getInt("max"));
				}
				// Runs only after every key was read without error; if a JSONException stops
				// parsing earlier, the partly filled object is returned but DaGame is not updated.
				DaGame.updateSituazioneUtente(situazione);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
        return situazione;
	}

	public Boolean startSfida(Long id) {
		String urlString = DaGame.urlServer.concat("/users/")
				.concat(id.toString()).concat("/start_sfida.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
    		// Any failure, including an exception thrown while reading the reply, is reported as
    		// false.
    		return jsonParser.makeHttpRequestForBoolean(urlString, "POST", params);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
	}
	
	public long closeSfida(Long id, int max) {
		String urlString = DaGame.urlServer.concat("/users/")
				.concat(id.toString()).concat("/close_sfida.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("max", String.valueOf(max)));
		
		try {
			return jsonParser.makeHttpRequestForLong(urlString, "POST", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// -1 signals that the request threw; a -1 returned by the server would look the same to
		// callers.
		return -1;
	}
}
