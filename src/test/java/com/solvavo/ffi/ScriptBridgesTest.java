/*
 * Drives three script bridges inside a running SalesTools activity, each through
 * execute(methodIndex, args): N_FirebaseAnalytics, N_Omniture and N_Toast. Successful calls return
 * a result and a status of 0.0; calls with unfitting arguments return INVALID instead. The
 * Firebase and toast checks read recorded state after idling the main looper. The Omniture checks
 * read the HTTP hits that a LocalServer receives.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.garviro.mobile.SalesTools;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ScriptBridgesTest {
	/**
	 * Expected for a call with the wrong arguments, as the last checks of each test show.
	 */
	private static final Object[] INVALID = { 100.0, "Invalid Params" };

	@Before
	public void start() {
		Robolectric.buildActivity(SalesTools.class).setup();
	}

	@Test
	public void firebaseRecordsPagesAndEvents() {
		N_FirebaseAnalytics firebase = new N_FirebaseAnalytics();
		// Method 0 with no arguments reports true with status 0.
		assertArrayEquals(new Object[] { true, 0.0 }, firebase.execute(0, new Object[0]));
		FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(KonyMain.getAppContext());

		firebase.execute(1, new Object[] { "Accounts", "AccountsForm" });
		// Work queued on the main looper runs here, before the screen name and class are read.
		ShadowLooper.idleMainLooper();
		assertEquals("Accounts", analytics.screenName);
		// The screen class is the running activity's simple name, not the form name passed in.
		assertEquals("SalesTools", analytics.screenClass);

		// Index of the first event this test logs, so events logged earlier are skipped.
		int before = analytics.eventNames.size();
		assertArrayEquals(new Object[] { true, 0.0 }, firebase.execute(2, new Object[] { "order", "{\"qty\":3,\"sku\":\"A1\"}" }));
		// Text that is not JSON still logs the event with no parameters, as a nil payload does
		// below; JSON values arrive as strings, so qty 3 reads back as "3".
		firebase.execute(2, new Object[] { "broken", "{not json" });
		assertEquals("order", analytics.eventNames.get(before));
		Bundle params = analytics.eventParams.get(before);
		assertEquals("3", params.getString("qty"));
		assertEquals("A1", params.getString("sku"));
		assertEquals("broken", analytics.eventNames.get(before + 1));
		assertNull(analytics.eventParams.get(before + 1));
		firebase.execute(2, new Object[] { "plain", LuaNil.nil });
		assertEquals("plain", analytics.eventNames.get(before + 2));
		assertNull(analytics.eventParams.get(before + 2));

		assertArrayEquals(INVALID, firebase.execute(0, new Object[] { "x" }));
		assertArrayEquals(INVALID, firebase.execute(1, new Object[] { "x" }));
		assertArrayEquals(INVALID, firebase.execute(2, new Object[0]));
	}

	@Test
	public void omnitureSendsStatesAndActionsToTheConfiguredServer() throws Exception {
		try (LocalServer server = new LocalServer(18095)) {
			// the device's sticky network report, which the SDK waits for before it sends
			KonyMain.getAppContext().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			N_Omniture omniture = new N_Omniture();
			assertArrayEquals(new Object[] { LuaNil.nil, 0.0 },
					omniture.execute(0, new Object[] { "rsid", "localhost", Boolean.FALSE, Boolean.TRUE, "1" }));
			// A state list gives the hierarchy then the page name; the colon in the hierarchy
			// arrives percent-encoded.
			omniture.execute(1, new Object[] { list("sales:home", "Home") });
			String state = hit(server);
			assertTrue(state, state.contains("pageName=Home") && state.contains("hier1=sales%3Ahome"));

			// For an action list the entries are page name, hierarchy, two values and the action;
			// with login the fourth becomes eVar46, with selfservice the third and fourth become
			// prop3 and eVar3, and with other no hierarchy is sent.
			omniture.execute(2, new Object[] { list("Login", "sales:login", "v5", "v46", "signIn"), "login" });
			String login = hit(server);
			assertTrue(login, login.contains("&action=signIn") && login.contains("pagename=Login") && login.contains("eVar46=v46"));

			omniture.execute(2, new Object[] { list("Help", "sales:help", "p3", "v3", "askHelp"), "selfservice" });
			String help = hit(server);
			assertTrue(help, help.contains("&action=askHelp") && help.contains("prop3=p3") && help.contains("eVar3=v3"));

			omniture.execute(2, new Object[] { list("Other", "sales:other", "a", "b", "tapped"), "other" });
			String other = hit(server);
			assertTrue(other, other.contains("&action=tapped") && !other.contains("hier1"));

			assertArrayEquals(INVALID, omniture.execute(1, new Object[0]));
			assertArrayEquals(INVALID, omniture.execute(2, new Object[] { list() }));
		}
	}

	@Test
	public void toastShowsTheScriptTextForItsLength() {
		N_Toast toast = new N_Toast();
		// A length of 1.0 selects the long toast; nil selects the short one.
		assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, toast.execute(0, new Object[] { "Saved", 1.0 }));
		ShadowLooper.idleMainLooper();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, toast.execute(0, new Object[] { "Later", LuaNil.nil }));
		ShadowLooper.idleMainLooper();
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertArrayEquals(INVALID, toast.execute(0, new Object[] { "Saved" }));
	}

	/** The next analytics hit, past the SDK's visitor id request. */
	private static String hit(LocalServer server) throws InterruptedException {
		LocalServer.Request request = server.next();
		// the SDK's worker can miss a hit queued while it finishes the last one; the device's next
		// network report wakes it again
		for (int i = 0; i < 3 && request == null; i++) {
			KonyMain.getAppContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			request = server.next();
		}
		while (!request.uri.startsWith("/b/ss/")) {
			request = server.next();
		}
		// Joining the URI with the body lets the checks find parameters wherever the request
		// carries them.
		return request.uri + request.body;
	}

	/**
	 * Builds a sequential LuaTable in argument order.
	 */
	private static LuaTable list(String... values) {
		LuaTable table = new LuaTable();
		for (String value : values) {
			table.add(value);
		}
		return table;
	}
}
