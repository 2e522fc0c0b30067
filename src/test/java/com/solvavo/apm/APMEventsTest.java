/*
 * Exercises the APM listener and dispatcher: form, service and error callbacks on
 * KonyAPMPlatformEventListener become KonyAPMEvent objects handed to a Target on a separate
 * dispatcher thread, after filtering by the target and by KonyAPM's active flag. Numbered commands
 * sent through KonyAPMEventDispatcher store and read values on the target and make AppStateTracker
 * report foreground and background durations, measured against Robolectric's clock. KonyAPM.start
 * runs before each test. Some steps change static fields by reflection, so later steps depend on
 * those fields being put back.
 */
package com.solvavo.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garviro.mobile.SalesTools;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.KonyJSException;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class APMEventsTest {
	private final Target target = new Target();
	private final KonyAPMPlatformEventListener listener = new KonyAPMPlatformEventListener(target);

	@Before
	public void startAPM() {
		KonyAPM.start(RuntimeEnvironment.getApplication());
	}

	@Test
	public void formShownReachesTheTargetOnTheDispatcherThread() throws Exception {
		// FormPreShow is reported as a FormEntry, and the JSON metadata is carried into the event
		// as its text.
		listener.onFormEvent("btn", "FormPreShow", "frmHome", new JSONObject("{\"formDuration\":120}"));
		KonyAPMEvent event = target.next();
		assertEquals("FormEntry", event.eventType);
		assertEquals("frmHome", event.formId);
		assertNull(event.widgetId);
		assertEquals("{\"formDuration\":120}", event.metaData);
		// onEvent records its calling thread, so this shows delivery happened off the test thread.
		assertNotSame(Thread.currentThread(), target.thread);
	}

	@Test
	public void eventsAreNamedFilteredAndQueued() throws Exception {
		// For a middleware URL the serviceID query value becomes the sub-type; for other URLs the
		// sub-type is the URL without its query, as the next check shows.
		listener.onServiceRequest("https://h/middleware/MWServlet?serviceID=getAccounts&x=1", null);
		assertEquals("getAccounts", target.next().subEventType);
		listener.onServiceResponse("https://h/api/v1/orders?page=2", "ignored", null);
		assertEquals("https://h/api/v1/orders", target.next().subEventType);
		// The exception's message, file, method, line and stack end up as separate JSON fields in
		// the event metadata.
		listener.onError(new KonyJSException("boom", "app.js", "init", 12, "at init"));
		JSONObject error = new JSONObject(target.next().metaData);
		assertEquals("boom app.js init 12 at init", error.get("errmsg") + " " + error.get("errfile") + " "
				+ error.get("errmethod") + " " + error.get("errline") + " " + error.get("errstacktrace"));

		// Three events follow that must not reach the target right away: Touch is refused by
		// isEventEnabled, Gesture arrives while KonyAPM is inactive, and Orientation arrives with
		// the dispatcher's handler cleared.
		target.disabled = "Touch";
		listener.onFormEvent("btn", "Touch", "frmHome", null);
		setStatic(KonyAPM.class, "active", false);
		listener.onFormEvent("btn", "Gesture", "frmHome", null);
		setStatic(KonyAPM.class, "active", true);
		Field handler = setStatic(KonyAPMEventDispatcher.class, "handler", null);
		listener.onFormEvent("btn", "Orientation", "frmHome", null);
		// Starting a new dispatcher restores the handler and delivers the held Orientation event.
		// The queue is empty afterwards, which shows Touch and Gesture were discarded rather than
		// held.
		new KonyAPMEventDispatcher().start();
		assertEquals("Orientation", target.next().eventType);
		assertTrue(handler.get(null) != null && target.events.isEmpty());
	}

	@Test
	public void commandsSetAndReadValuesAndSendSnapshots() throws Exception {
		// Command 4 stores a value that command 5 reads back, and 9 stores one that 10 reads;
		// after command 6, command 5 gives null.
		KonyAPMEventDispatcher.sendCommand(4, new Object[] { target, "cached" });
		KonyAPMEventDispatcher.sendCommand(9, new Object[] { target, "stored" });
		assertEquals("cached", KonyAPMEventDispatcher.sendCommand(5, new Object[] { target }));
		assertEquals("stored", KonyAPMEventDispatcher.sendCommand(10, new Object[] { target }));
		KonyAPMEventDispatcher.sendCommand(6, new Object[] { target });
		assertNull(KonyAPMEventDispatcher.sendCommand(5, new Object[] { target }));

		KonyMain.appState = 0;
		AppStateTracker tracker = new AppStateTracker();
		AppStateTracker.reset();
		// Trace: 2 s pass before the activity start (background), then 5 s after it (foreground),
		// so command 14 hands the target a foreground snapshot of 5000 ms followed by a background
		// one of 2000 ms.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		tracker.onActivityStarted(null);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		KonyAPMEventDispatcher.sendCommand(14, new Object[] { target });
		AppStateTracker.StateSnapshot foreground = target.snapshots.poll(10, TimeUnit.SECONDS);
		AppStateTracker.StateSnapshot background = target.snapshots.poll(10, TimeUnit.SECONDS);
		tracker.onActivityStopped(null);
		assertTrue(foreground.foreground && !background.foreground);
		assertEquals(5000, foreground.duration);
		assertEquals(2000, background.duration);
		// Polls up to 100 times at 50 ms, about 5 s, for the foreground snapshot to be cleared
		// after the stop.
		for (int i = 0; i < 100 && AppStateTracker.getForegroundSnapshot() != null; i++) {
			Thread.sleep(50);
		}
		assertNull(AppStateTracker.getForegroundSnapshot());

		// Started on a shown screen: 5 s shown, then 2 s hidden.
		ActivityController<SalesTools> shown = Robolectric.buildActivity(SalesTools.class).setup();
		// Clearing the active flag lets KonyAPM.start run again while an activity is already
		// shown.
		setStatic(KonyAPM.class, "active", false);
		KonyAPM.start(RuntimeEnvironment.getApplication());
		ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
		shown.pause().stop();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		KonyAPMEventDispatcher.sendCommand(14, new Object[] { target });
		assertEquals(5000, target.snapshots.poll(10, TimeUnit.SECONDS).duration);
		assertEquals(2000, target.snapshots.poll(10, TimeUnit.SECONDS).duration);
	}

	/**
	 * Returns the field so a caller can read the static again later, as the handler check does.
	 */
	private static Field setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
		return field;
	}

	/**
	 * Records what the dispatcher delivers in blocking queues, so tests can wait for work done on
	 * other threads.
	 */
	private static final class Target extends EventTarget {
		final LinkedBlockingQueue<KonyAPMEvent> events = new LinkedBlockingQueue<KonyAPMEvent>();
		final LinkedBlockingQueue<AppStateTracker.StateSnapshot> snapshots = new LinkedBlockingQueue<AppStateTracker.StateSnapshot>();
		volatile Thread thread;
		String disabled = "";

		/**
		 * Waits up to 10 s and returns null on timeout.
		 */
		KonyAPMEvent next() throws InterruptedException {
			return events.poll(10, TimeUnit.SECONDS);
		}

		public void onEvent(KonyAPMEvent event) {
			thread = Thread.currentThread();
			events.add(event);
		}

		public boolean isEventEnabled(String eventType) {
			return !disabled.equals(eventType);
		}

		/**
		 * handleThree reads index 1, which is where this places the snapshot.
		 */
		public Object[] buildSnapshotData(AppStateTracker.StateSnapshot snapshot) {
			return new Object[] { this, snapshot };
		}

		public void handleThree(Object[] args) {
			snapshots.add((AppStateTracker.StateSnapshot) args[1]);
		}

		/**
		 * The remaining handlers do nothing, so only events and snapshots are observed.
		 */
		public void handleZero(Object[] args) {}
		public void handleOne(Object[] args) {}
		public void handleTwo(Object[] args) {}
		public void handleFour(Object[] args) {}
		public void handleSix() {}
		public void handleSeven(Object[] args) {}
		public void handleEight(Object[] args) {}
		public void handleNine(Object[] args) {}
		public void handleEleven() {}
		public void handleTwelve(Object[] args) {}
		public void handleSixteen(Object[] args) {}
	}
}
