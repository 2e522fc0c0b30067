/*
 * Sends decoded barcode results to a remote analytics endpoint. init stores the context, user and
 * key in static fields, and MWB_sendReport must be called after it. MWB_sendReport turns the raw
 * data into text and passes it to performSending. performSending runs postResults on a background
 * AsyncTask, which builds the report, signs it with hmacSha1 and posts it through postJSONFromUrl.
 * The static lastResulTime is shared by all reports and keeps sends about a second apart.
 */
package com.lormebex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.Log;

import com.newrelic.agent.android.instrumentation.ApacheInstrumentation;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MWBAnalytics {

	/**
	 * Lookup table for bytesToHex, indexed by a 4-bit value from 0 to 15.
	 */
	private static final char[] hexArray = "0123456789abcdef".toCharArray();
	static Context context;

	static SharedPreferences settings;

	/**
	 * Gates the warning logs in postResults.
	 */
	static boolean DEBUG = true;

	/**
	 * Starts at 0, so the first report's diff is the whole epoch time and it never waits.
	 */
	private static long lastResulTime;
	private static long DELAY = 1000;

	/**
	 * Defaults used if a report is sent before init replaces them.
	 */
	static String apiKey = "00000";
	static String username = "username";
	/**
	 * Sent as empty strings unless something else assigns them.
	 */
	static String lat = "";
	static String lng = "";

	/**
	 * Must run before any report, because postResults reads context on the background thread to
	 * get the device id.
	 */
	public static void init (Context c, String user, String akey){

		context = c;
		apiKey = akey;
		username = user;

		settings = context.getSharedPreferences("MWBSettings", Context.MODE_PRIVATE);
	}

	/**
	 * The final parameters are captured by the anonymous task, so each call sends its own values
	 * while the static fields stay shared.
	 */
	private static void performSending(final String result, final String target, final String format){
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				postResults(format);

				return null;
			}

			private String postResults(String format) {

				if (DEBUG && result.equals("")) {
					Log.w("Manatee Works Barcodes", "No barcode found, only dispatch info");
				}



				String android_id = Secure.getString(context.getContentResolver(),
						Secure.ANDROID_ID);
				java.text.DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();
				Date date = new Date();

				// keep consecutive reports at least DELAY milliseconds apart
				long diff = date.getTime() - lastResulTime;
				// Integer division, so a gap of 1999 ms gives 1.
				long diffSeconds = diff / 1000;
				// Example: if the last send started 300 ms ago, the thread sleeps 700 ms. Any gap
				// of 1000 ms or more skips the sleep.
				if (diff < DELAY) {
					try {
						Thread.sleep(DELAY - diff);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// The stored time is the moment the send starts, after any sleep.
				lastResulTime = System.currentTimeMillis();

				JSONObject jsonParams = new JSONObject();
				try {
					jsonParams.put("date", dateFormat.format(date));
					jsonParams.put("timestamp", diffSeconds);
					jsonParams.put("username", username);
					jsonParams.put("apiKey", apiKey);
					jsonParams.put("data", result);
					jsonParams.put("target", target);
					jsonParams.put("mobileId", android_id);
					// The key joins apiKey and the device id, so the same data hashed on another
					// device gives a different hash. SHA-1 yields 20 bytes, which bytesToHex
					// renders as 40 characters.
					jsonParams.put("hash",
							hmacSha1(result.toString(), apiKey + android_id));
					jsonParams.put("format", format);
					jsonParams.put("source", target);
					jsonParams.put("latitude", lat);
					jsonParams.put("longitude", lng);

				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				} catch (InvalidKeyException e1) {
					e1.printStackTrace();
				}

				JSONObject postRespon = null;
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Flattens the JSON into form fields. getString turns non-string values such as
				// the long timestamp into text.
				Iterator keys = jsonParams.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					try {
						nameValuePairs.add(new BasicNameValuePair(key, jsonParams.getString(key)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				try {
					// Every failure is only printed, which leaves postRespon null and ends the
					// method with null.
					postRespon = postJSONFromUrl(BASE_URL, nameValuePairs);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (postRespon != null) {
					if (DEBUG) {
						Log.w("Manatee Works Barcodes", "Post Result:" + postRespon.toString());
					}
					try {
						// The server's id is the task's result, but doInBackground ignores it.
						return postRespon.getString("id");
					} catch (JSONException e) {
						return null;
					}
				}
				return null;
			}

		};
		AsyncTaskInstrumentation.execute(task, new Void[0]);
	}

	private static final String BASE_URL = "https://analytics.lormebex.com/afk.gif?";

	/**
	 * Posts the pairs as a URL-encoded form and parses the whole reply body as one JSON object.
	 * Network and parse errors go to the caller.
	 */
	static JSONObject postJSONFromUrl(String url,
									  ArrayList<NameValuePair> nameValuePairs) throws JSONException,
			IllegalStateException, ClientProtocolException, IOException {
		InputStream is = null;
		String result = "";

		// HTTP Post
		try {
			HttpPost httppost = new HttpPost(url);
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(nameValuePairs);

			httppost.setEntity(form);

			BasicHttpParams httpParameters = new BasicHttpParams();
			// Waits at most 10 s for data once connected, and at most 5 s to connect.
			int timeoutSocket = 10000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);

			HttpResponse response = ApacheInstrumentation.execute(httpclient, httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			// Read response to string
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "UTF-8"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			// Adds a newline after each line. An empty body leaves result empty, and the
			// JSONObject constructor then throws JSONException.
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			result = sb.toString();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Parse string to a JSON object
		return new JSONObject(result);

	}


	/**
	 * Public entry point. Nothing is sent when decoding gives null or an empty string.
	 */
	public static void MWB_sendReport (String rawData, String target, String format) {
		byte[] decr = MWDecrypt.DecryptResult(rawData, "fh4Fd6AD");

		if (decr != null) {

			String parsedResult = "";

			try {
				parsedResult = new String(decr, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				for (int i = 0; i < decr.length; i++) {
					parsedResult += (char) decr[i];
				}
				e.printStackTrace();
			}

			if (!parsedResult.equals("")) {

				// Only PDF417 results are checked for binary content.
				if (format.equals("PDF417")) {
					boolean pdf417useBase64 = false;
					for (int i = 0; i < decr.length; i++) {
						// Any byte below 32, such as a newline (10), or above 128 switches the
						// report to Base64 of the raw bytes. This keeps binary content readable in
						// the form field.
						if ((decr[i] & 0xff) > 128 || (decr[i] & 0xff) < 32) {
							pdf417useBase64 = true;
							break;
						}
					}
					if (pdf417useBase64) {
						parsedResult = android.util.Base64.encodeToString(decr,
								android.util.Base64.NO_WRAP);
					}
				}

				performSending(parsedResult, target, format);
			}
		}
	}

	
	static String hmacSha1(String value, String key)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {
		String type = "HmacSHA1";
		// getBytes uses the platform default charset for both the key and the value.
		SecretKeySpec secret = new SecretKeySpec(key.getBytes(), type);
		Mac mac = Mac.getInstance(type);
		mac.init(secret);
		byte[] bytes = mac.doFinal(value.getBytes());
		return bytesToHex(bytes);
	}

	private static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			// Example: byte 0xA3 gives v = 163, so the high nibble 10 becomes 'a' and the low
			// nibble 3 becomes '3', producing "a3".
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

}
