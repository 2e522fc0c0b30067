package com.solvavo.api.location;

import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.vm.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands geofence transitions to the script's listener. Events that arrive while no listener is
 * set are kept and delivered, in order, once one is set.
 */
public final class GeofenceRegistry {
	private static final GeofenceRegistry instance = new GeofenceRegistry();
	public Function transitionListener;
	public boolean hasPendingEvents;
	public final List<GeofencingEvent> pendingEvents = new ArrayList<GeofencingEvent>();

	public static GeofenceRegistry getInstance() {
		return instance;
	}

	/**
	 * Sets the script's listener and delivers the events kept until now.
	 */
	public void setTransitionListener(Function listener) {
		transitionListener = listener;
		// Clearing the listener keeps any pending events for the next one.
		if (listener == null) {
			return;
		}
		// The list is locked while it is replayed, so events added under the same lock wait until
		// it is cleared.
		synchronized (pendingEvents) {
			for (GeofencingEvent event : pendingEvents) {
				for (Geofence geofence : event.getTriggeringGeofences()) {
					// Each triggering geofence of a kept event is delivered as its own call, with
					// the event's location and transition.
					onGeofenceTransition(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(),
							event.getTriggeringLocation().getLongitude(),
							KonyGeoTransitionsJobIntentService.transitionName(event.getGeofenceTransition()), null, null);
				}
			}
			pendingEvents.clear();
			// Cleared together with the list once its events are delivered.
			hasPendingEvents = false;
		}
	}

	/**
	 * Runs the given callback, or the script's listener when none is given, with the geofence id,
	 * latitude, longitude, transition name and data.
	 */
	public void onGeofenceTransition(String geofenceId, double latitude, double longitude, String transition,
			Object data, Function callback) {
		// A given callback takes precedence over the script's listener.
		Function listener = callback != null ? callback : transitionListener;
		try {
			// A failing listener is only logged, so one failure does not stop the replay of the
			// remaining events.
			listener.execute(new Object[] { geofenceId, latitude, longitude, transition, data });
		} catch (Exception e) {
			Log.e("GeofenceRegistry", "transition listener failed", e);
		}
	}
}
