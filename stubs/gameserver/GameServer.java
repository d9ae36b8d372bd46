/*
 * Runs an HTTP server on the loopback address whose single handler takes every path under /col:
 * handle strips that prefix, collapses repeated slashes, decodes the URL-encoded body, and under a
 * lock on this instance routes through rispondi, where a null answer becomes 404 and any exception
 * becomes 400, both with body "{}". Fixed paths cover version, login, registration and password
 * recovery; patterns route Facebook-id logins and per-user actions by numeric id to azioneUtente.
 * Users live only in a LinkedHashMap with ids from a counter, found by linear scans (username and
 * email ignore case). Each user starts with 3 daily lives; start_sfida spends those, then bought
 * ones, unless viteinfinite is 1, and spending the last daily life sets nextSfida an hour ahead,
 * after which the next per-user call refills to 3.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server (a game's server is not rebuilt here): a small HTTP server on
 * this machine that answers every call the app's controllers make, under /col/, keeping users,
 * lives, best scores, Facebook links and purchases in memory.
 * Settings: "colorgame.port" (port, default 18089) and "colorgame.versionCode" (the version code
 * the app must have, default 1, the manifest's).
 */
public class GameServer implements HttpHandler {

	private static final int VITE_GIORNALIERE = 3;
	private static final long ATTESA_VITE = 60L * 60L * 1000L;
	private static final Pattern UTENTE = Pattern.compile("/users/(\\d+)/(\\w+)\\.do");
	private static final Pattern LOGIN_FB = Pattern.compile("/users/([^/]+)/exec_login_byfbid\\.do");
	private static final Pattern CHECK_FB = Pattern.compile("/([^/]+)/check_facebookid\\.do");

	private final Map<Long, Utente> utenti = new LinkedHashMap<Long, Utente>();
	private long prossimoId = 1;
	private HttpServer server;

	static class Utente {
		long id;
		String username, password, email, facebookid = "";
		int avatar, connesso, pubblicita, viteinfinite;
		long sfidetodo = VITE_GIORNALIERE, sfideComprate, coins, max, lastSfida, nextSfida;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Game server stand-in on port " + port());
	}

	public static int port() {
		return Integer.parseInt(System.getProperty("colorgame.port", "18089"));
	}

	public static GameServer start() throws IOException {
		GameServer gameServer = new GameServer();
		gameServer.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 0);
		gameServer.server.createContext("/col", gameServer);
		gameServer.server.start();
		return gameServer;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String risposta;
		try {
			// some client URLs carry a double slash ("col//users/...")
			String path = exchange.getRequestURI().getPath().substring("/col".length()).replaceAll("/+", "/");
			Object answer;
			synchronized (this) {
				answer = rispondi(path, leggiForm(exchange.getRequestBody()));
			}
			if (answer == null) {
				status = 404;
				risposta = "{}";
			} else {
				risposta = answer.toString();
			}
		} catch (Exception e) {
			status = 400;
			risposta = "{}";
		}
		byte[] body = risposta.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private Object rispondi(String path, Map<String, String> form) throws JSONException {
		Matcher m;
		if (path.equals("/users/get_lista_parametri.do")) {
			JSONObject versione = new JSONObject().put("codice", "versionCode")
					.put("valore", System.getProperty("colorgame.versionCode", "1"));
			return new JSONArray().put(versione);
		} else if (path.equals("/exec_login.do")) {
			Utente u = perUsername(form.get("username"));
			if (u == null || !u.password.equals(form.get("password"))) {
				return errore("001", "Username o password errati");
			}
			return login(u);
		} else if ((m = LOGIN_FB.matcher(path)).matches()) {
			Utente u = perFacebook(m.group(1));
			return u == null ? errore("003", "Nessun utente collegato a questo account Facebook") : login(u);
		} else if (path.equals("/users/recupera_password.do")) {
			Utente u = perUsername(form.get("username"));
			if (u == null || !u.email.equalsIgnoreCase(form.get("email"))) {
				return errore("001", "Username ed email non corrispondono a nessun utente");
			}
			return errore("000", "La password è stata inviata a " + u.email);
		} else if (path.equals("/exec_register.do")) {
			JSONObject dati = new JSONObject(form.get("form"));
			if (perUsername(dati.getString("username")) != null) {
				return errore("002", "Username già in uso");
			} else if (perEmail(dati.getString("email")) != null) {
				return errore("005", "Email già registrata");
			}
			return login(nuovoUtente(dati));
		} else if ((m = CHECK_FB.matcher(path)).matches()) {
			Utente u = perFacebook(m.group(1));
			if (u == null) {
				JSONObject dati = new JSONObject(form.get("form"));
				String username = dati.optString("username");
				if (username.isEmpty() || perUsername(username) != null) {
					dati.put("username", "fb" + m.group(1));
				}
				u = nuovoUtente(dati);
			}
			u.connesso = 1;
			return login(u);
		} else if ((m = UTENTE.matcher(path)).matches()) {
			Utente u = utenti.get(Long.valueOf(m.group(1)));
			return u == null ? null : azioneUtente(u, m.group(2), form);
		}
		return null;
	}

	private Object azioneUtente(Utente u, String azione, Map<String, String> form) throws JSONException {
		long adesso = System.currentTimeMillis();
		if (u.sfidetodo == 0 && adesso >= u.nextSfida) {
			u.sfidetodo = VITE_GIORNALIERE;
		}
		switch (azione) {
			case "get_situazione_utente":
				return new JSONObject().put("sfideComprate", u.sfideComprate).put("sfidetodo", u.sfidetodo)
						.put("lastSfida", u.lastSfida).put("nextSfida", u.nextSfida).put("facebookId", u.facebookid)
						.put("coins", u.coins).put("pubblicita", u.pubblicita).put("viteinfinite", u.viteinfinite)
						.put("max", u.max);
			case "start_sfida":
				u.lastSfida = adesso;
				if (u.viteinfinite == 1) {
					return true;
				} else if (u.sfidetodo > 0) {
					if (--u.sfidetodo == 0) {
						u.nextSfida = adesso + ATTESA_VITE;
					}
					return true;
				} else if (u.sfideComprate > 0) {
					u.sfideComprate--;
					return true;
				}
				return false;
			case "close_sfida":
				u.max = Math.max(u.max, Long.parseLong(form.get("max")));
				return u.max;
			case "classifica":
				return classifica(Integer.parseInt(form.get("position")), Integer.parseInt(form.get("size")));
			case "get_info":
				return info(u, "000", "");
			case "update_info":
				JSONObject dati = new JSONObject(form.get("form"));
				Utente altro = perUsername(dati.optString("username"));
				if (altro != null && altro != u) {
					return info(u, "004", "Username già in uso");
				}
				altro = perEmail(dati.optString("email"));
				if (altro != null && altro != u) {
					return info(u, "002", "Email già registrata");
				}
				u.username = dati.optString("username", u.username);
				u.email = dati.optString("email", u.email);
				u.password = dati.optString("password", u.password);
				return info(u, "000", "");
			case "connetti_utente":
				Utente collegato = perFacebook(form.get("facebookId"));
				if (collegato != null && collegato != u) {
					return false;
				}
				u.facebookid = form.get("facebookId");
				u.connesso = 1;
				return true;
			case "disconnetti_utente":
				u.facebookid = "";
				u.connesso = 0;
				return info(u, "000", "");
			case "get_negozio":
				return new JSONArray().put(prodotto(1, "remove_ads_sub", "Rimuovi la pubblicità", 1, "shop_pubblicita", "1,99"))
						.put(prodotto(2, "compra_5_vite", "5 vite", 2, "shop_vite", "1,59"))
						.put(prodotto(3, "compra_10_vite", "10 vite", 3, "shop_vite", "2,59"))
						.put(prodotto(4, "compra_20_vite", "20 vite", 4, "shop_vite", "4,59"))
						.put(prodotto(5, "vite_infinite", "Vite infinite", 5, "shop_viteinfinite", "9,99"));
			case "aggiorna_pubblicita":
				u.pubblicita = Integer.parseInt(form.get("valore"));
				return true;
			case "aggiorna_viteinfinite":
				u.viteinfinite = Integer.parseInt(form.get("valore"));
				return true;
			case "insertTransazione":
				int valore = Integer.parseInt(form.get("valore"));
				switch (Integer.parseInt(form.get("tipo"))) {
					case 1:
						u.pubblicita = valore;
						break;
					case 2:
						u.viteinfinite = valore;
						break;
					case 3:
						u.sfideComprate += valore;
						break;
					default:
						break;
				}
				return true;
			default:
				return null;
		}
	}

	private JSONArray classifica(int position, int size) throws JSONException {
		List<Utente> ordinati = new ArrayList<Utente>(utenti.values());
		Collections.sort(ordinati, new Comparator<Utente>() {
			@Override
			public int compare(Utente a, Utente b) {
				return Long.compare(b.max, a.max);
			}
		});
		JSONArray righe = new JSONArray();
		for (int i = position; i < ordinati.size() && i < position + size; i++) {
			Utente u = ordinati.get(i);
			righe.put(new JSONObject().put("username", u.username).put("max", u.max).put("avatar", u.avatar)
					.put("posizione", i + 1).put("facebookId", u.facebookid).put("id", u.id).put("connesso", u.connesso));
		}
		return righe;
	}

	private Utente nuovoUtente(JSONObject dati) throws JSONException {
		Utente u = new Utente();
		u.id = prossimoId++;
		u.username = dati.getString("username");
		u.password = dati.optString("password");
		u.email = dati.optString("email");
		u.facebookid = dati.optString("facebookid");
		u.connesso = Integer.parseInt(dati.optString("connesso", "0"));
		u.avatar = (int) (u.id % 3) + 1;
		u.nextSfida = System.currentTimeMillis();
		utenti.put(u.id, u);
		return u;
	}

	private JSONObject login(Utente u) throws JSONException {
		return errore("000", "Benvenuto " + u.username).put("avatar", u.avatar).put("facebookid", u.facebookid)
				.put("id", u.id).put("username", u.username).put("coins", u.coins).put("email", u.email)
				.put("sfidetodo", u.sfidetodo).put("sfideComprate", u.sfideComprate).put("max", u.max)
				.put("pubblicita", u.pubblicita).put("connesso", u.connesso).put("viteinfinite", u.viteinfinite)
				.put("lastSfida", u.lastSfida).put("nextSfida", u.nextSfida);
	}

	private static JSONObject info(Utente u, String codice, String mex) throws JSONException {
		return new JSONObject().put("codice", codice).put("mex", mex).put("email", u.email).put("id", u.id)
				.put("username", u.username).put("facebookid", u.facebookid);
	}

	private static JSONObject errore(String codice, String messaggio) throws JSONException {
		return new JSONObject().put("codiceLogin", codice).put("msgLogin", messaggio);
	}

	private static JSONObject prodotto(int id, String codice, String descrizione, int ordinamento, String sfondo,
			String prezzo) throws JSONException {
		return new JSONObject().put("id", id).put("codice", codice).put("descrizione", descrizione)
				.put("ordinamento", ordinamento).put("sfondo", sfondo).put("prezzo", prezzo);
	}

	private Utente perUsername(String username) {
		for (Utente u : utenti.values()) {
			if (u.username.equalsIgnoreCase(username)) {
				return u;
			}
		}
		return null;
	}

	private Utente perEmail(String email) {
		for (Utente u : utenti.values()) {
			if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email)) {
				return u;
			}
		}
		return null;
	}

	private Utente perFacebook(String facebookId) {
		for (Utente u : utenti.values()) {
			if (!u.facebookid.isEmpty() && u.facebookid.equals(facebookId)) {
				return u;
			}
		}
		return null;
	}

	private static Map<String, String> leggiForm(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		for (int n; (n = in.read(chunk)) > 0; ) {
			buffer.write(chunk, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String coppia : buffer.toString("UTF-8").split("&")) {
			int uguale = coppia.indexOf('=');
			if (uguale > 0) {
				form.put(decodifica(coppia.substring(0, uguale)), decodifica(coppia.substring(uguale + 1)));
			}
		}
		return form;
	}

	private static String decodifica(String s) throws UnsupportedEncodingException {
		return URLDecoder.decode(s, "UTF-8");
	}
}
