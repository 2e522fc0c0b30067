/*
 * Checks how geofence transitions travel from an enqueued intent through
 * KonyGeoTransitionsJobIntentService to the listener held by the GeofenceRegistry singleton. Each
 * intent built by transition carries a transition type, one fixed location and two geofence ids.
 * While no listener is set, a handled event waits in the registry's pending list until one is set.
 * setUp clears the singleton's listener and pending events and resets KonyMain.appState, so no
 * test sees another's state.
 */
package com.solvavo.api.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.solvavo.android.KonyMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTransitionsTest {
	/**
	 * Argument arrays passed to the listener, in call order.
	 */
	private final List<Object[]> heard = new ArrayList<Object[]>();
	private KonyGeoTransitionsJobIntentService service;

	@Before
	public void setUp() {
		service = Robolectric.setupService(KonyGeoTransitionsJobIntentService.class);
		GeofenceRegistry.getInstance().setTransitionListener(null);
		GeofenceRegistry.getInstance().pendingEvents.clear();
		KonyMain.appState = 0;
	}

	@Test
	public void enteredGeofencesReachTheListenerWithTheTriggeringLocation() {
		Context context = RuntimeEnvironment.getApplication();
		KonyGeoTransitionsJobIntentService.enqueueTransition(context, transition(Geofence.GEOFENCE_TRANSITION_ENTER));
		// Enqueueing schedules a JobScheduler job, and the first pending job is the one just
		// queued; its id is the hash of the package name joined with the service tag.
		JobInfo job = ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
		assertEquals((context.getPackageName() + "KonyGeoTxIntentService").hashCode(), job.getId());

		// The listener is set only after the job check, and the intent below is handled directly
		// instead of through the scheduler.
		GeofenceRegistry.getInstance().setTransitionListener(args -> heard.add(args) ? null : null);
		service.onHandleWork(transition(Geofence.GEOFENCE_TRANSITION_ENTER));
		// The two ids give two calls in array order, each with the id, the location's latitude and
		// longitude, and the transition as text.
		assertArrayEquals(new Object[] { "store-1", 51.5, -0.12, "ENTER", null }, heard.get(0));
		assertEquals("store-2", heard.get(1)[0]);
	}

	@Test
	public void eventsWithoutAListenerWaitAndErroredEventsAreDropped() {
		service.onHandleWork(transition(Geofence.GEOFENCE_TRANSITION_EXIT));
		// The intent with an errorCode extra is dropped, so only the first EXIT intent waits: one
		// pending event.
		service.onHandleWork(transition(Geofence.GEOFENCE_TRANSITION_EXIT).putExtra("errorCode", 1000));
		assertTrue(GeofenceRegistry.getInstance().hasPendingEvents);
		assertEquals(1, GeofenceRegistry.getInstance().pendingEvents.size());

		GeofenceRegistry.getInstance().setTransitionListener(args -> heard.add(args) ? null : null);
		// The single pending event holds two ids, so setting the listener produces two calls; it
		// also empties the pending list and clears the flag.
		assertEquals(2, heard.size());
		assertEquals("EXIT", heard.get(0)[3]);
		assertFalse(GeofenceRegistry.getInstance().hasPendingEvents);
		assertTrue(GeofenceRegistry.getInstance().pendingEvents.isEmpty());
	}

	private static Intent transition(int type) {
		Location location = new Location("gps");
		location.setLatitude(51.5);
		location.setLongitude(-0.12);
		return new Intent().putExtra("transition", type).putExtra("location", location)
				.putExtra("geofenceIds", new String[] { "store-1", "store-2" });
	}
}
