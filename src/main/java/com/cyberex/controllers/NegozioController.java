package com.cyberex.controllers;

import com.cyberex.model.DaGame;
import com.cyberex.utils.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NegozioController {

	public static String TAG_ID = "id";
	public static String TAG_CODICE = "codice";
	public static String TAG_DESCRIZIONE = "descrizione";
	public static String TAG_ORDINAMENTO = "ordinamento";
	public static String TAG_SFONDO = "sfondo";
	public static String TAG_PREZZO = "prezzo";
	
	private JSONParser jsonParser;
	
	public NegozioController() {
		jsonParser = new JSONParser();
	}
	
	/**
	 * recupera la lista di elementi acquistabili dall'utente
	 * @param id utente di cui mostrare la lista
	 * @return lista degli elementi del negozio
	 */
	public ArrayList<HashMap<String,String>> getNegozio(Long id){
		ArrayList<HashMap<String,String>> returnArrayList = new ArrayList<HashMap<String,String>>();
		String urlString = DaGame.urlServer.concat("users/")
				.concat(id.toString()).concat("/get_negozio.do");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// getting JSON string from URL
		JSONArray negozioResult = jsonParser.makeHttpRequestForArray(urlString, "POST", params);
		
		// Check for result
		if (negozioResult != null) {
			// looping through all items
			for (int i = 0; i < negozioResult.length(); i++) {
				try {
					JSONObject c = (JSONObject) negozioResult.get(i);
					
					// Storing each json item in variable
					HashMap<String, String> map = new HashMap<String, String>();
					
					map.put(TAG_ID, c.getString(TAG_ID));
					map.put(TAG_CODICE, c.getString(TAG_CODICE));
					map.put(TAG_DESCRIZIONE, c.getString(TAG_DESCRIZIONE));
					map.put(TAG_ORDINAMENTO, c.getString(TAG_ORDINAMENTO));
					map.put(TAG_SFONDO, c.getString(TAG_SFONDO));
					map.put(TAG_PREZZO, c.getString(TAG_PREZZO));
					
					 // adding HashList to ArrayList
					returnArrayList.add(map);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return returnArrayList;
	}

	/**
	 * Aggiorna l'informazione che l'utente abbia o meno 
	 * attivato le pubblicita' o meno
	 * @param id utente da aggiornare
	 * @param valore booleano che indica la presenza (1)/ assenza (0) di pubblicita'
	 * @return esito dell'aggiornamento
	 */
	public boolean aggiornaPubblicita(long id, int valore) {
		boolean ret = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("valore", String.valueOf(valore)));
			String urlString = DaGame.urlServer.concat("users/")
				.concat(String.valueOf(id)).concat("/aggiorna_pubblicita.do");
			
			ret = jsonParser.makeHttpRequestForBoolean(urlString, "POST", nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Aggiorna l'informazione che l'utente ha o meno 
	 * attivato le vite infinite per il modulo di allenamento o meno
	 * @param id utente da aggiornare
	 * @param valore booleano che indica l'attivazione (1)/ disattivazione (0) di viteinfinite
	 * @return esito dell'aggiornamento
	 */
	public boolean aggiornaViteinfinite(long id, int valore) {
		boolean ret = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("valore", String.valueOf(valore)));
			String urlString = DaGame.urlServer.concat("users/")
				.concat(String.valueOf(id)).concat("/aggiorna_viteinfinite.do");
			
			ret = jsonParser.makeHttpRequestForBoolean(urlString, "POST", nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public boolean insertTransazione(long id, double prezzo, String codice, int coins, int vite) {
		boolean ret = false;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("costo", String.valueOf(prezzo)));
			nameValuePairs.add(new BasicNameValuePair("token", codice));
			nameValuePairs.add(new BasicNameValuePair("tipo", String.valueOf(coins)));
			nameValuePairs.add(new BasicNameValuePair("valore", String.valueOf(vite)));
			String urlString = DaGame.urlServer.concat("users/")
					.concat(String.valueOf(id)).concat("/insertTransazione.do");
			
			ret = jsonParser.makeHttpRequestForBoolean(urlString, "POST", nameValuePairs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
