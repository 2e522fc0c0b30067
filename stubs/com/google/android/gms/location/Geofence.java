package com.google.android.gms.location;

/** Stand-in for the location service's geofence, as GeofencingEvent hands it over. */
public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();
}
