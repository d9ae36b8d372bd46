/*
 * Logs the player in against the server by username and password, by Facebook id, or through a
 * Facebook-id check that also sends registration data; it also requests password recovery and
 * downloads the game parameter list. The three login paths parse the reply the same way. When
 * "codiceLogin" is "000", every user field is copied into a LoginResultGame and
 * DaGame.initializeUserInfo is called with it. Otherwise only the code and message are kept.
 * checkValori does a local pre-check that returns its own "000"/"001" codes before any request is
 * made.
 */
package com.cyberex.controllers;

import com.cyberex.model.DaGame;
import com.cyberex.model.InfoResult;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.JSONParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {

	/**
	 * Holds the last login reply, replaced by each login call and set to null when parsing fails.
	 */
	private JSONObject loginResult;
	private JSONParser jsonParser;
	
	public LoginController(){
		jsonParser = new JSONParser();
	}
	
	/**
	 * Returns "000" only when both values are non-null and non-empty; for example, ("a", "") gives
	 * "001".
	 */
	public String checkValori(String username, String password) {
		if (username != null && !"".equals(username) 
				&& password != null && !"".equals(password)) {
			return "000";
		} else {
			return "001";
		}
	}
	
	public LoginResultGame effettuaLogin(String username, String password) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		
		// No slash is added, so the path is appended directly to urlServer.
		String urlString = DaGame.urlServer.concat("exec_login.do");
		loginResult = jsonParser.makeHttpRequest(urlString, "POST", nameValuePairs);
		LoginResultGame risultato = new LoginResultGame();
		
		try {
			// A null reply returns a LoginResultGame with no error code set, so callers must allow
			// for a missing code.
			if (loginResult != null) {
				if("000".equals(loginResult.getString("codiceLogin"))){
					// These keys are read with getLong, getString and getInt, which throw when a
					// key is absent. One missing key stops the copy, and the partly filled result
					// is returned without calling initializeUserInfo.
					risultato.setAvatar(loginResult.getLong("avatar"));
					risultato.setFacebookId(loginResult.getString("facebookid"));
					risultato.setId(loginResult.getLong("id"));
					risultato.setUsername(loginResult.getString("username"));
					risultato.setCoins(loginResult.getLong("coins"));
					risultato.setEmail(loginResult.getString("email"));
					risultato.setSfideTodo(loginResult.getLong("sfidetodo"));
					risultato.setSfideComprate(loginResult.getLong("sfideComprate"));
					risultato.setErrorCode(loginResult.getString("codiceLogin"));
					risultato.setErrorMessage(loginResult.getString("msgLogin"));
					risultato.setMax(loginResult.getLong("max"));
					risultato.setPubblicita(loginResult.getInt("pubblicita"));
					risultato.setConnesso(loginResult.getInt("connesso"));
					risultato.setViteinfinite(loginResult.getInt("viteinfinite"));
					// lastSfida and nextSfida are optional and are read as epoch milliseconds only
					// when present and non-null.
					if (loginResult.has("lastSfida") && !loginResult.isNull("lastSfida")) {
						Date lastSfida = new Date();
						lastSfida.setTime(loginResult.getLong("lastSfida"));
						risultato.setLastSfida(lastSfida);
					}
					if (loginResult.has("nextSfida") && !loginResult.isNull("nextSfida")) {
						Date nextSfida = new Date();
						nextSfida.setTime(loginResult.getLong("nextSfida"));
						risultato.setNextSfida(nextSfida);
					}
					
					// Reached only after every required field was copied, so shared user state is
					// initialized from a complete result.
					DaGame.initializeUserInfo(risultato);
				} else {
					// On a login error, only the server's code and message are carried back to the
					// caller.
					risultato.setErrorCode(loginResult.getString("codiceLogin"));
					risultato.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
		} catch (JSONException e) {
			// Both exception types clear loginResult but still return risultato as filled up to
			// that point.
			e.printStackTrace();
			loginResult = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			loginResult = null;
		}
		
		return risultato;
	}

	/**
	 * Same reply handling as effettuaLogin; the Facebook id is sent both in the URL path and as
	 * the "facebookid" form parameter.
	 */
	public LoginResultGame effettuaLoginByFbId(String facebookId) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("facebookid", facebookId));
		
		String urlString = DaGame.urlServer.concat("/users/")
				.concat(facebookId).concat("/exec_login_byfbid.do");
		loginResult = jsonParser.makeHttpRequest(urlString, "POST", nameValuePairs);
		LoginResultGame risultato = new LoginResultGame();
		
		try {
			if (loginResult != null) {
				if("000".equals(loginResult.getString("codiceLogin"))){
					risultato.setAvatar(loginResult.getLong("avatar"));
					risultato.setFacebookId(loginResult.getString("facebookid"));
					risultato.setId(loginResult.getLong("id"));
					risultato.setUsername(loginResult.getString("username"));
					risultato.setCoins(loginResult.getLong("coins"));
					risultato.setEmail(loginResult.getString("email"));
					risultato.setSfideTodo(loginResult.getLong("sfidetodo"));
					risultato.setSfideComprate(loginResult.getLong("sfideComprate"));
					risultato.setErrorCode(loginResult.getString("codiceLogin"));
					risultato.setErrorMessage(loginResult.getString("msgLogin"));
					risultato.setMax(loginResult.getLong("max"));
					risultato.setPubblicita(loginResult.getInt("pubblicita"));
					risultato.setConnesso(loginResult.getInt("connesso"));
					risultato.setViteinfinite(loginResult.getInt("viteinfinite"));
					if (loginResult.has("lastSfida") && !loginResult.isNull("lastSfida")) {
						Date lastSfida = new Date();
						lastSfida.setTime(loginResult.getLong("lastSfida"));
						risultato.setLastSfida(lastSfida);
					}
					if (loginResult.has("nextSfida") && !loginResult.isNull("nextSfida")) {
						Date nextSfida = new Date();
						nextSfida.setTime(loginResult.getLong("nextSfida"));
						risultato.setNextSfida(nextSfida);
					}
					
					DaGame.initializeUserInfo(risultato);
				} else {
					risultato.setErrorCode(loginResult.getString("codiceLogin"));
					risultato.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loginResult = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			loginResult = null;
		}
		
		return risultato;
	}
	
	/**
	 * Sends username and email and copies back msgLogin and codiceLogin; if msgLogin is read but
	 * codiceLogin is missing, only the message is set.
	 */
	public InfoResult recuperaPassword(String username, String email) {
		InfoResult infoResult = new InfoResult();
		
		String urlString = DaGame.urlServer.concat("users/recupera_password.do");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("username", username));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		
		JSONObject jsonObject = jsonParser.makeHttpRequest(urlString, "POST", nameValuePairs);
		
		try {
			infoResult.setMsgLogin(jsonObject.getString("msgLogin"));
			infoResult.setCodiceLogin(jsonObject.getString("codiceLogin"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return infoResult; 
	}
	
	public LoginResultGame checkFacebookId(String username, String password, String email, String facebookId, 
			String connesso) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The user data is serialized as a JSON string in the "form" parameter, and facebookid is
		// also sent as a separate parameter. If a put throws, the list may lack "form" but the
		// request is still made.
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", username);
			obj.put("password", password);
			obj.put("email", email);
			obj.put("facebookid", facebookId);
			obj.put("connesso", connesso);
			
			nameValuePairs.add(new BasicNameValuePair("form", obj.toString()));
			
			nameValuePairs.add(new BasicNameValuePair("facebookid", facebookId));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retrieveLogin(facebookId, nameValuePairs);
	}

	/**
	 * Posts to urlServer + facebookId + "/check_facebookid.do" and parses the reply with the same
	 * success, error and exception rules as the other login methods.
	 */
	private LoginResultGame retrieveLogin(
			String facebookId,
			List<NameValuePair> nameValuePairs) {
		String urlString = DaGame.urlServer.concat(facebookId)
				.concat("/check_facebookid.do");
		loginResult = jsonParser.makeHttpRequest(urlString, "POST", nameValuePairs);
		LoginResultGame risultato = new LoginResultGame();
		
		try {
			if (loginResult != null) {
				if("000".equals(loginResult.getString("codiceLogin"))){
					risultato.setAvatar(loginResult.getLong("avatar"));
					risultato.setFacebookId(loginResult.getString("facebookid"));
					risultato.setId(loginResult.getLong("id"));
					risultato.setUsername(loginResult.getString("username"));
					risultato.setCoins(loginResult.getLong("coins"));
					risultato.setEmail(loginResult.getString("email"));
					risultato.setSfideTodo(loginResult.getLong("sfidetodo"));
					risultato.setSfideComprate(loginResult.getLong("sfideComprate"));
					risultato.setErrorCode(loginResult.getString("codiceLogin"));
					risultato.setErrorMessage(loginResult.getString("msgLogin"));
					risultato.setMax(loginResult.getLong("max"));
					risultato.setPubblicita(loginResult.getInt("pubblicita"));
					risultato.setConnesso(loginResult.getInt("connesso"));
					risultato.setViteinfinite(loginResult.getInt("viteinfinite"));
					if (loginResult.has("lastSfida") && !loginResult.isNull("lastSfida")) {
						Date lastSfida = new Date();
						lastSfida.setTime(loginResult.getLong("lastSfida"));
						risultato.setLastSfida(lastSfida);
					}
					if (loginResult.has("nextSfida") && !loginResult.isNull("nextSfida")) {
						Date nextSfida = new Date();
						nextSfida.setTime(loginResult.getLong("nextSfida"));
						risultato.setNextSfida(nextSfida);
					}
					
					DaGame.initializeUserInfo(risultato);
				} else {
					risultato.setErrorCode(loginResult.getString("codiceLogin"));
					risultato.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			loginResult = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			loginResult = null;
		}
		
		return risultato;
	}
	
	/**
	 * Recupero le informazioni per i parametri di gioco dal server
	 * @return lista delle coppie codice/valore
	 */
	public ArrayList<HashMap<String,String>> getListaParametri(){
		// Returned in server order; each map has only the keys "codice" and "valore".
		ArrayList<HashMap<String,String>> returnArrayList = new ArrayList<HashMap<String,String>>();
		String urlString = DaGame.urlServer.concat("users/")
				.concat("get_lista_parametri.do");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		// getting JSON string from URL
		JSONArray listaParametriResult = jsonParser.makeHttpRequestForArray(urlString, "POST", params);
		
		// looping through all parameters
		for (int i = 0; i < listaParametriResult.length(); i++) {
			// A bad entry is logged and skipped, and the loop goes on with the next one.
			try {
				JSONObject c = (JSONObject) listaParametriResult.get(i);
				
				// Storing each json item in variable
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("codice", c.getString("codice"));
				map.put("valore", c.getString("valore"));
				
				 // adding HashList to ArrayList
				returnArrayList.add(map);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return returnArrayList;
	}
}
