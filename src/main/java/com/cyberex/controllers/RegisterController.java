/*
 * Validates registration input locally and submits it to the server, mapping the JSON reply to a
 * LoginResultGame. Both methods treat "000" as success, and a successful registration also
 * overwrites the static DaGame profile.
 */
package com.cyberex.controllers;

import com.cyberex.model.DaGame;
import com.cyberex.model.LoginResultGame;
import com.cyberex.utils.JSONParser;
import com.cyberex.utils.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {

	private JSONParser jsonParser = new JSONParser();

	public RegisterController() {
	}

	/**
	 * The first failing check decides the code, so a blank field gives "001" even when the email
	 * is also bad. Example: "ab cd" passes the length test but fails the pattern on the space,
	 * giving "006".
	 */
	public String checkValori(String username, String password, String email) {
		String daReturn = "000";

		if ("".equals(email) || "".equals(password) || "".equals(username)) {
			// Tutti i campi sono obbligatori
			daReturn = "001";
		} else if (!Utility.validateEmail(email)) {
			// La mail non è valida
			daReturn = "002";
		} else if (!Utility.validatePassword(password)) {
			// Password non valida
			daReturn = "004";
		} else if (username.length() > 30) {
			// Username max 30 caratteri
			daReturn = "005";
		} else if (! Pattern.matches("[a-zA-Z0-9._]+", username)) {
			// Username: caratteri alfa-numerici, punto e underscore
			daReturn = "006";
		}
		return daReturn;
	}

	public LoginResultGame effettuaRegistrazione(String username, String password, String email, String facebookid, String connesso) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject daSend = new JSONObject();
		try {
			// In una singola stringa!
			daSend.put("username", username);
			daSend.put("password", password);
			daSend.put("email", email);
			daSend.put("facebookid", facebookid);
			daSend.put("connesso", connesso);
			// All fields travel as one form parameter holding the JSON text; if building it fails,
			// params stays empty and the request is still sent.
			params.add(new BasicNameValuePair("form", daSend.toString()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// getting JSON Object
		JSONObject json = jsonParser.makeHttpRequest(DaGame.urlServer.concat("exec_register.do"), "POST", params);
		LoginResultGame daReturn = new LoginResultGame();

		try {
			// Any other code fills only the error code and message; a missing key throws
			// JSONException, which is printed and leaves daReturn partly filled.
			if ("000".equals(json.getString("codiceLogin"))) {
				daReturn.setAvatar(json.getInt("avatar"));
				daReturn.setFacebookId(json.getString("facebookid"));
				daReturn.setId(json.getLong("id"));
				daReturn.setUsername(json.getString("username"));
				daReturn.setCoins(json.getLong("coins"));
				daReturn.setEmail(json.getString("email"));
				daReturn.setSfideComprate(json.getLong("sfideComprate"));
				daReturn.setSfideTodo(json.getLong("sfidetodo"));
				daReturn.setConnesso(json.getInt("connesso"));

				daReturn.setErrorCode(json.getString("codiceLogin"));
				daReturn.setErrorMessage(json.getString("msgLogin"));

				// Timestamps are epoch milliseconds; a missing or null key leaves the date unset.
				if (json.has("lastSfida") && !json.isNull("lastSfida")) {
					Date date = new Date();
					date.setTime(json.getLong("lastSfida"));
					daReturn.setLastSfida(date);
				}

				if (json.has("nextSfida") && !json.isNull("nextSfida")) {
					Date date = new Date();
					date.setTime(json.getLong("nextSfida"));
					daReturn.setNextSfida(date);
				}
				
				// max, pubblicita and viteinfinite are not read from the reply, so whatever
				// daReturn holds for them is copied too.
				DaGame.initializeUserInfo(daReturn);
			} else {
				// Registrazione non riuscita
				daReturn.setErrorCode(json.getString("codiceLogin"));
				daReturn.setErrorMessage(json.getString("msgLogin"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return daReturn;
	}

}
