/*
 * Drives the static KonyLibrary entry points under Robolectric and records each listener callback
 * as a string in heard, so checks read the list in call order. The first test initializes,
 * launches the SalesTools activity, makes a headless call and exits. The second checks each
 * refusal message and the failure path. Each assertion on heard follows an idleMainLooper call,
 * which runs whatever has been posted to the main thread.
 */
package com.wellato.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.garviro.mobile.SalesTools;
import com.solvavo.android.LibraryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryModeTest {
	private final List<String> heard = new ArrayList<String>();
	private final KonyLibrary.OnLibraryInitializationListener initListener = new KonyLibrary.OnLibraryInitializationListener() {
		public void onLibraryInitSuccess(String libraryId) {
			heard.add("ready " + libraryId);
		}

		public void onLibraryInitFailed(String libraryId, Throwable e) {
			heard.add("failed " + libraryId);
		}
	};

	@Test
	public void initialisedLibraryStartsRunsHeadlessAndExits() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		KonyLibrary.initialize("SalesTools", context, initListener);
		ShadowLooper.idleMainLooper();
		assertEquals("ready SalesTools", heard.get(0));

		// setup() takes the host through create, start and resume. The shadow then keeps the
		// intent that start launches instead of starting anything.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("account", "A-7");
		KonyLibrary.OnLibraryResultListener results = (id, info) -> heard.add("result " + id + " " + info.get("account"));
		KonyLibrary.start("SalesTools", host, data, null, results);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(SalesTools.class.getName(), started.getComponent().getClassName());
		// The arguments come back nested: a Bundle extra named libraryArgs holds the same
		// Hashtable as a Serializable under the same key.
		assertEquals(data, started.getBundleExtra("libraryArgs").getSerializable("libraryArgs"));

		KonyLibrary.invokeInHeadlessMode("SalesTools", data, results);
		ShadowLooper.idleMainLooper();
		assertEquals("result SalesTools A-7", heard.get(1));

		// Builds the library activity from the launched intent so that exitLibrary has a live
		// instance whose isFinishing can be checked.
		SalesTools library = Robolectric.buildActivity(SalesTools.class, started).setup().get();
		KonyLibrary.exitLibrary();
		ShadowLooper.idleMainLooper();
		assertTrue(library.isFinishing());
	}

	@Test
	public void badCallsAreRefusedWithTheirMessages() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Messages are compared exactly, trailing spaces included. The four calls cover a null
		// context, a null id, an id other than SalesTools and a null listener.
		assertEquals("applicationContext argument is null ", refusal(() -> KonyLibrary.initialize("SalesTools", null, initListener)));
		assertEquals("libraryId argument  is null", refusal(() -> KonyLibrary.initialize(null, context, initListener)));
		assertEquals("Other library does not exits", refusal(() -> KonyLibrary.initialize("Other", context, initListener)));
		assertEquals("initializationListener argument is null ", refusal(() -> KonyLibrary.initialize("SalesTools", context, null)));

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		KonyLibrary.initialize("SalesTools", context, initListener);
		// There is no idle between initialize and start, so initialization has not reported yet
		// and start is refused. Only the message prefix is checked.
		assertTrue(refusal(() -> KonyLibrary.start("SalesTools", host, null, null, null)).startsWith("initialization is in progress"));
		ShadowLooper.idleMainLooper();
		assertEquals("changing libraryId is not supported ", refusal(() -> KonyLibrary.start("Other", host, null, null, null)));
		assertEquals("activity argument is null ", refusal(() -> KonyLibrary.start("SalesTools", null, null, null, null)));
		// Reports a failed initialization. heard already holds the earlier success, so the failure
		// is read from the last entry.
		KonyLibrary.notifyInitStatus(LibraryManager.INIT_FAILED, new IllegalStateException("no scripts"));
		ShadowLooper.idleMainLooper();
		assertEquals("failed SalesTools", heard.get(heard.size() - 1));
		assertTrue(refusal(() -> KonyLibrary.invokeInHeadlessMode("SalesTools", null, null)).startsWith("initialization failed"));
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * fail() throws AssertionError, which catch (Exception) does not take, so a call that returns
	 * normally fails the test. The final return only satisfies the compiler.
	 */
	private static String refusal(Call call) {
		try {
			call.run();
			fail();
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}
}
