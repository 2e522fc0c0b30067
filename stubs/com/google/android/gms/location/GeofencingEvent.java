package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location service's geofencing event, read from the intent that stands for what
 * the service sends: the int extra "transition", the String[] extra "geofenceIds", the Location
 * extra "location", and the int extra "errorCode" when the service reports an error.
 */
public final class GeofencingEvent {
	private final Intent intent;

	private GeofencingEvent(Intent intent) {
		this.intent = intent;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		return new GeofencingEvent(intent);
	}

	public boolean hasError() {
		return intent.hasExtra("errorCode");
	}

	public int getGeofenceTransition() {
		return intent.getIntExtra("transition", -1);
	}

	public Location getTriggeringLocation() {
		return intent.getParcelableExtra("location");
	}

	public List<Geofence> getTriggeringGeofences() {
		List<Geofence> geofences = new ArrayList<Geofence>();
		for (final String id : intent.getStringArrayExtra("geofenceIds")) {
			geofences.add(new Geofence() {
				public String getRequestId() {
					return id;
				}
			});
		}
		return geofences;
	}
}
