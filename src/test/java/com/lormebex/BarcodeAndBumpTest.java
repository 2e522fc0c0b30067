/*
 * Checks that the analytics reporter posts each scanned code as a URL-encoded form with an HMAC
 * hash, spaces queued posts apart and applies PDF417 payload rules. It also checks that the
 * manager relays calls to its interface and to its listener until the listener is cleared. Each
 * test starts from a fixed Android ID and fixed credentials.
 */
package com.lormebex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import com.valtano.bumpapi.BumpInterface;
import com.valtano.bumpapi.BumpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import testsupport.ApacheHttpRunner;
import testsupport.LocalServer;

@RunWith(ApacheHttpRunner.class)
public class BarcodeAndBumpTest {
	@Before
	public void init() {
		Context context = RuntimeEnvironment.getApplication();
		// A fixed Android ID makes the mobileId field and the hash key predictable.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		MWBAnalytics.init(context, "rep7", "key9");
	}

	@Test
	public void reportIsPostedAsASignedForm() throws Exception {
		try (LocalServer server = new LocalServer(443, true)) {
			// Reports take the scanned bytes as base64, while the form carries the decoded text.
			// The single "shelf" argument fills both target and source.
			MWBAnalytics.MWB_sendReport(scanned("SKU-42"), "shelf", "QR");
			Map<String, String> form = form(server.next());
			assertEquals("SKU-42", form.get("data"));
			assertEquals("rep7", form.get("username"));
			assertEquals("key9", form.get("apiKey"));
			assertEquals("a1b2c3", form.get("mobileId"));
			assertEquals("shelf", form.get("target"));
			assertEquals("shelf", form.get("source"));
			assertEquals("QR", form.get("format"));
			// The hash is HMAC-SHA1 of the data, keyed with the API key followed by the Android
			// ID: "key9" + "a1b2c3".
			assertEquals(hmac("SKU-42", "key9a1b2c3"), form.get("hash"));
			assertTrue(form.containsKey("date") && form.containsKey("timestamp") && form.containsKey("latitude"));

			// Three reports queued at once must arrive at least 500 ms apart. Times are taken as
			// each request is read, so they show the sender's spacing.
			long[] arrived = new long[3];
			for (int i = 0; i < 3; i++) {
				MWBAnalytics.MWB_sendReport(scanned("SKU-5" + i), "shelf", "QR");
			}
			for (int i = 0; i < 3; i++) {
				server.next();
				arrived[i] = System.currentTimeMillis();
			}
			assertTrue(arrived[1] - arrived[0] >= 500 && arrived[2] - arrived[1] >= 500);
		}
	}

	@Test
	public void pdf417WithControlBytesIsSentAsBase64AndEmptyResultsAreNotSent() throws Exception {
		try (LocalServer server = new LocalServer(443, true)) {
			// An empty decoded payload and text that is not base64 send nothing, so the first
			// request read is the third report.
			MWBAnalytics.MWB_sendReport(Base64.getEncoder().encodeToString(new byte[0]), "t", "PDF417");
			MWBAnalytics.MWB_sendReport("not base64!", "t", "PDF417");
			MWBAnalytics.MWB_sendReport(scanned("DL\nSMITH"), "t", "PDF417");
			// Text containing a newline control byte is sent still base64-encoded, while printable
			// text is sent decoded.
			assertEquals(scanned("DL\nSMITH"), form(server.next()).get("data"));
			MWBAnalytics.MWB_sendReport(scanned("PLAIN TEXT"), "t", "PDF417");
			assertEquals("PLAIN TEXT", form(server.next()).get("data"));
		}
	}

	@Test
	public void bumpCallsReachTheInterfaceAndTheListenerUntilItIsCleared() {
		final List<String> calls = new ArrayList<String>();
		BumpManager manager = BumpManager.getInstance(new BumpInterface() {
			public void start(String apiKey, String channel, String userID) {
				calls.add("start " + apiKey + " " + channel + " " + userID);
			}

			public void sendBumpData(byte[] data) {
				calls.add("send " + new String(data));
			}

			public void disconnect() {
				calls.add("disconnect");
			}
		});
		manager.setListener(new BumpManager.BumpListener() {
			public void onBumpStatus(int code, String name) {
				calls.add("status " + code + " " + name);
			}

			public void onBumpData(byte[] data) {
				calls.add("data " + new String(data));
			}
		});
		manager.start("k", "c", "u");
		manager.sendData("hi".getBytes());
		manager.notifyData("yo".getBytes());
		manager.reportBumpStatus(2, "CONNECTED");
		// With the listener cleared, "lost" reaches no one, but disconnect still reaches the
		// interface.
		manager.setListener(null);
		manager.notifyData("lost".getBytes());
		manager.disconnect();
		assertArrayEquals(new Object[] { "start k c u", "send hi", "data yo", "status 2 CONNECTED", "disconnect" }, calls.toArray());
	}

	private static String scanned(String text) {
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	private static Map<String, String> form(LocalServer.Request request) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : request.body.split("&")) {
			// The limit of 2 keeps any "=" in a value, such as base64 padding, inside that value.
			String[] pair = field.split("=", 2);
			form.put(URLDecoder.decode(pair[0], "UTF-8"), URLDecoder.decode(pair[1], "UTF-8"));
		}
		return form;
	}

	/**
	 * Returns lowercase hex, two digits per byte; both strings are encoded with the platform's
	 * default charset.
	 */
	private static String hmac(String value, String key) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes(), "HmacSHA1"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(value.getBytes())) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
