/*
 * Every public request method goes through request, which form-encodes the pairs in UTF-8, writes
 * them as a fixed-length body and returns the whole answer as text. Callers then parse that text
 * as a JSON object, a JSON array, a boolean or a long. The two timeouts are static, so a setter
 * changes them for all later requests from every instance.
 */
package com.cyberex.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the form parameters to the game server and reads its answer. The JSON answers are null
 * when the request or the parsing fails; the boolean and long answers throw instead.
 */
public class JSONParser {

	// Timeouts in milliseconds, shared by every request
	public static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Used as the read timeout of each connection.
	 */
	public static final int SOCKET_TIMEOUT = 15000;
	/**
	 * These start at the defaults and stay shared by all instances until a setter changes them.
	 */
	private static int connectionTimeout = CONNECTION_TIMEOUT;
	private static int socketTimeout = SOCKET_TIMEOUT;

	public static int getConnectionTimeout() {
		return connectionTimeout;
	}

	public static void setConnectionTimeout(int timeout) {
		connectionTimeout = timeout;
	}

	public static int getSocketTimeout() {
		return socketTimeout;
	}

	public static void setSocketTimeout(int timeout) {
		socketTimeout = timeout;
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			// Any I/O or JSON failure is logged with the URL and turns into null, so callers must
			// check for null.
			return new JSONObject(request(url, method, params));
		} catch (IOException | JSONException e) {
			Log.e("JSONParser", url, e);
			return null;
		}
	}

	public JSONArray makeHttpRequestForArray(String url, String method, List<NameValuePair> params) {
		try {
			return new JSONArray(request(url, method, params));
		} catch (IOException | JSONException e) {
			Log.e("JSONParser", url, e);
			return null;
		}
	}

	public boolean makeHttpRequestForBoolean(String url, String method, List<NameValuePair> params) throws IOException {
		// parseBoolean gives false for any text other than "true" in any case, so an unexpected
		// answer such as "ok" reads as false instead of throwing.
		return Boolean.parseBoolean(request(url, method, params).trim());
	}

	public long makeHttpRequestForLong(String url, String method, List<NameValuePair> params) throws IOException {
		// Text that is not a number, such as "ok", throws the unchecked NumberFormatException,
		// which the throws clause doesn't declare.
		return Long.parseLong(request(url, method, params).trim());
	}

	private String request(String url, String method, List<NameValuePair> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair param : params) {
			// The '&' goes only between pairs, so two pairs give "a=1&b=2".
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty one, "name=".
			form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		// The byte length is taken after encoding, so the fixed length set below matches exactly
		// what is written.
		byte[] body = form.toString().getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(socketTimeout);
			// The body is written for whatever method is passed in, since output is always
			// enabled.
			connection.setRequestMethod(method);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// A fixed length sends a Content-Length header and no chunked body; writing more or
			// fewer bytes than this fails.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			// an error status throws here
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until end of stream, when read returns -1.
			for (int n; (n = in.read(buffer)) > 0; ) {
				answer.write(buffer, 0, n);
			}
			in.close();
			// The bytes are decoded only once all have arrived, so a multi-byte character split
			// across two buffers still comes out whole.
			return answer.toString("UTF-8");
		} finally {
			// Runs also when a write, a read or an error status throws.
			connection.disconnect();
		}
	}
}
