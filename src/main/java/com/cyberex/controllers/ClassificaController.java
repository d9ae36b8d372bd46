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

public class ClassificaController {
	
	public static String TAG_USERNAME = "username";
	public static String TAG_MAX = "max";
	public static String TAG_AVATAR = "avatar";
	public static String TAG_POSIZIONE = "posizione";
	public static String TAG_FACEBOOKID = "facebookId";
	public static String TAG_USERID = "id";
	public static String TAG_CONNESSO = "connesso";
	
	private JSONParser jsonParser;
	private JSONArray classificaResult;
	
	public ClassificaController() {
		jsonParser = new JSONParser();
	}
	
	/**
	 * 
	 * @param id utente per cui richiedere la classifica
	 * @param position posizione da selezionare (partire dal top)
	 * @param size prendere i primi 'size' partendo da 'posizione' 
	 * @return lista delle voci di classifica
	 */
	public ArrayList<HashMap<String,String>> getClassifica(Long id, long position, long size){
		ArrayList<HashMap<String,String>> returnArrayList = new ArrayList<HashMap<String,String>>();
		String urlString = DaGame.urlServer.concat("users/")
				.concat(id.toString()).concat("/classifica.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("position", String.valueOf(position)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		
		// getting JSON string from URL
		classificaResult = jsonParser.makeHttpRequestForArray(urlString, "POST", params);
		
		// Check for result
		if (classificaResult != null) {
			// looping through all entries
			for (int i = 0; i < classificaResult.length(); i++) {
				try {
					JSONObject c = (JSONObject) classificaResult.get(i);
					
					// Storing each json item in variable
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put(TAG_USERNAME, c.getString(TAG_USERNAME));
					hashMap.put(TAG_MAX, c.getString(TAG_MAX));
					hashMap.put(TAG_AVATAR, c.getString(TAG_AVATAR));
					hashMap.put(TAG_POSIZIONE, c.getString(TAG_POSIZIONE));
					hashMap.put(TAG_USERID, c.getString(TAG_USERID));
					hashMap.put(TAG_FACEBOOKID, c.getString(TAG_FACEBOOKID));
					hashMap.put(TAG_CONNESSO, c.getString(TAG_CONNESSO));
					
					 // adding HashList to ArrayList
					 returnArrayList.add(hashMap);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
 
			}
		}
		
		return returnArrayList;
	}
}
