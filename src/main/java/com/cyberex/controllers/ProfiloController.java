/*
 * Reads, updates, links and unlinks the user's profile on the server. getInfoUtente and
 * updateInfoUtente both pass the JSON reply to fillDTO, which builds a new InfoUtente from the
 * keys that are present and non-null. Before posting, updateInfoUtente serializes the given
 * InfoUtente with fillJsonObject into a "form" parameter and leaves out empty fields.
 * checkInfoUtente checks form input locally and returns a code string.
 */
package com.cyberex.controllers;

import com.cyberex.model.DaGame;
import com.cyberex.model.InfoUtente;
import com.cyberex.utils.JSONParser;
import com.cyberex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfiloController {

	private JSONParser jsonParser;
	
	public ProfiloController(){
		jsonParser = new JSONParser();
	}

	/**
	 * recupera le info dell'utente
	 * @param id utente
	 * @return info dell'utente
	 */
	public InfoUtente getInfoUtente(int id) {
		JSONObject jsonResult = null;
		String urlString = DaGame.urlServer.concat("users/")
				.concat(String.valueOf(id)).concat("/get_info.do");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		jsonResult = jsonParser.makeHttpRequest(urlString, "POST", params);
		// The reply is turned into a new InfoUtente; nothing from the request is reused.
		return fillDTO(jsonResult);
	}

	/**
	 * aggiorna le info dell'utente
	 * @param id utente
	 * @param infoUtente info da inviare
	 * @return info dell'utente aggiornate
	 */
	public InfoUtente updateInfoUtente(Long id, InfoUtente infoUtente) {
		JSONObject jsonResult = null;
		String urlString = DaGame.urlServer.concat("users/")
				.concat(id.toString()).concat("/update_info.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// Only non-null, non-empty fields are included, so a blank field is left out rather than
		// sent as an empty string.
		JSONObject jsonObj = fillJsonObject(infoUtente);
		
		params.add(new BasicNameValuePair("form", jsonObj.toString()));
		
		jsonResult = jsonParser.makeHttpRequest(urlString, "POST", params);
		return fillDTO(jsonResult);
	}

	public Boolean connettiUtente(Long id, String facebookId) {
		String urlString = DaGame.urlServer.concat("users/")
				.concat(id.toString()).concat("/connetti_utente.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("facebookId", facebookId));
		
		try {
			// Sends facebookId as a form parameter; any exception is reported as false.
			return jsonParser.makeHttpRequestForBoolean(urlString, "POST", params);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * ritorna un jsonobject per l'invio al server
	 * @param infoUtente info da convertire
	 * @return oggetto json con i campi valorizzati
	 */
	private JSONObject fillJsonObject(InfoUtente infoUtente) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject();
			// Comparing "" with equalsIgnoreCase gives the same result as an emptiness check.
			if (infoUtente.getEmail() != null 
					&& !"".equalsIgnoreCase(infoUtente.getEmail())) {
				jsonObj.put("email", infoUtente.getEmail());
			}
			if (infoUtente.getUsername() != null 
					&& !"".equalsIgnoreCase(infoUtente.getUsername())) {
				jsonObj.put("username", infoUtente.getUsername());
			}
			if (infoUtente.getPassword() != null 
					&& !"".equalsIgnoreCase(infoUtente.getPassword())) {
				jsonObj.put("password", infoUtente.getPassword());
			}
			if (infoUtente.getId() != null 
					&& !"".equalsIgnoreCase(infoUtente.getId().toString())) {
				jsonObj.put("id", infoUtente.getId());
			}
			if (infoUtente.getCodice() != null 
					&& !"".equalsIgnoreCase(infoUtente.getCodice())) {
				jsonObj.put("codice", infoUtente.getCodice());
			}
			if (infoUtente.getMex() != null 
					&& !"".equalsIgnoreCase(infoUtente.getMex())) {
				jsonObj.put("mex", infoUtente.getMex());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * costruisce le info dell'utente dalla risposta del server
	 * @param object risposta json del server
	 */
	private InfoUtente fillDTO(JSONObject object) {
		// Keys that are missing or null leave the matching field unset; a JSONException stops the
		// copy, and the fields already set are returned.
		InfoUtente ret = new InfoUtente();
		try {
			if (object.has("email") && !object.isNull("email")) {
				ret.setEmail(object.getString("email"));
			}
			if (object.has("id") && !object.isNull("id")) {
				ret.setId(object.getLong("id"));
			}
			if (object.has("username") && !object.isNull("username")) {
				ret.setUsername(object.getString("username"));
			}
			if (object.has("password") && !object.isNull("password")) {
				ret.setPassword(object.getString("password"));
			}
			if (object.has("facebookid") && !object.isNull("facebookid")) {
				ret.setFacebookid(object.getString("facebookid"));
			}
			if (object.has("codice") && !object.isNull("codice")) {
				ret.setCodice(object.getString("codice"));
			}
			if (object.has("mex") && !object.isNull("mex")) {
				ret.setMex(object.getString("mex"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public String checkInfoUtente(String username,
			String email,
			String password,
			String confermPassword) {
		// Checks run in order and the first failure wins. For example, a valid email with password
		// "abc" confirmed as "abc" gives "004", because 3 < 6. An empty password skips both
		// password checks, so it gives "000" once the email is valid.
		if ("".equals(email) ||
				"".equals(username)) {
			return "001";
		} else if (!Utility.validateEmail(email)) {
			return "002";
		} else if (!password.equals("") && !password.equals(confermPassword)) {
			return "003";
		} else if (!password.equals("") && password.length() < 6) {
			return "004";
		} else {
			return "000";
		}
	}

	public void disconnettiUtente(Long id) {
		String urlString = DaGame.urlServer.concat("users/")
				.concat(id.toString()).concat("/disconnetti_utente.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// The server reply is discarded, so the caller gets no result.
		jsonParser.makeHttpRequest(urlString, "POST", params);
	}
}
