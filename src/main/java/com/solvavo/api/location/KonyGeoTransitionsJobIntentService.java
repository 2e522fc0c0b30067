/*
 * Receives geofence transition intents as queued background work and forwards each triggering
 * geofence to GeofenceRegistry. With a transition listener registered, each geofence is reported
 * with its request id, the triggering location's latitude and longitude, and the ENTER or EXIT
 * name. Without one, the event is queued in the registry's pendingEvents list unless
 * KonyMain.appState is 1, in which case it is dropped. An event carrying an error is logged and
 * nothing is delivered.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyMain;

public class KonyGeoTransitionsJobIntentService extends JobIntentService {

    /**
     * Computed lazily on the first enqueue and then reused, so all work for this service shares
     * one job id.
     */
    private static int jobId = -1;
    public static void enqueueTransition(Context context, Intent intent) {
        // The job id is derived from the package name, so it differs per application
        if (jobId == -1) {
            jobId = (context.getApplicationContext().getPackageName() + "KonyGeoTxIntentService").hashCode();
        }
        enqueueWork(context, KonyGeoTransitionsJobIntentService.class, jobId ,intent );
    }


    @Override
    protected void onHandleWork(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);

        if (geofencingEvent.hasError()) {
            Log.e("KonyGeoTxIntentService", "geofencingEvent_Error");
            return;
        } else{

            if(GeofenceRegistry.getInstance().transitionListener != null) {
               for(Geofence g:geofencingEvent.getTriggeringGeofences()){
                   GeofenceRegistry.getInstance().onGeofenceTransition(g.getRequestId(), geofencingEvent.getTriggeringLocation().getLatitude(), geofencingEvent.getTriggeringLocation().getLongitude(), transitionName(geofencingEvent.getGeofenceTransition()), null, null);
               }
            } else {
                if(KonyMain.appState != 1) {
                    // No listener yet: keep the event until it can be delivered
                    GeofenceRegistry.getInstance().hasPendingEvents= true;
                    // The add holds the list's own monitor, so it is serialized with any other
                    // code that synchronizes on the same list.
                    synchronized(GeofenceRegistry.getInstance().pendingEvents) {
                        GeofenceRegistry.getInstance().pendingEvents.add(geofencingEvent);
                    }
                }
            }
        }
    }

    /**
     * Maps only the enter and exit codes; any other transition type, such as dwell, yields null.
     */
    public static String transitionName(int type) {
        String trackKind = null;
        switch (type) {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                trackKind = "ENTER";
                break;
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                trackKind = "EXIT";
                break;
        }
        return trackKind;
    }

}
