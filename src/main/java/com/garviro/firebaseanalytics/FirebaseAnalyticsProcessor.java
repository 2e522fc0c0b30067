/*
 * Sends screen views and custom events to Firebase Analytics through one shared static instance.
 * initApp must succeed before the other calls; until then mFirebaseAnalytics is null. trackEvent
 * converts a JSON object string into a Bundle of string values before logging it.
 */
package com.garviro.firebaseanalytics;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solvavo.android.KonyMain;

import java.util.Iterator;

import org.json.JSONObject;

public class FirebaseAnalyticsProcessor {

	private static FirebaseAnalytics mFirebaseAnalytics;

	public static boolean initApp() {
		// Creates the instance only on the first successful call; a failure returns false and lets
		// a later call try again.
		if (mFirebaseAnalytics == null) {
			try {
				mFirebaseAnalytics = FirebaseAnalytics.getInstance(KonyMain
						.getAppContext());
			} catch (Exception e) {
				Log.d("Error", "Unable to fetch Firebase Analytics Instance");
				return false;

			}
		}
		return true;

	}

	public static void trackPage(final String screenName,
			final String screenClass) {			
		try {
			// setCurrentScreen runs on the UI thread, so the work is posted to the activity.
			KonyMain.getActContext().runOnUiThread(new Runnable() {
				public void run() {
					try {
							if(screenClass!=null){
								 Log.d("Firebase_PageName ::",screenName);
								 Log.d("Firebase_ClassName ::",screenClass);
								 // Either branch reports the activity's simple class name as the
								 // screen class, not screenClass; the branches differ only in
								 // which context they pass.
								 mFirebaseAnalytics.setCurrentScreen(KonyMain.getActivityContext(), screenName, KonyMain.getActContext().getClass().getSimpleName());
							}else{
								 Log.d("Firebase_PageName ::",screenName);
								 mFirebaseAnalytics.setCurrentScreen(KonyMain.getActContext(), screenName, KonyMain.getActContext().getClass().getSimpleName());
							}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			Log.d("Error", "Unable to run on ui thread for tracking page views");

		}

	}

	public static boolean trackEvent(String eventName,
			String envDataMapStringJson) {
		try {
			if (envDataMapStringJson != null) {
				// Invalid JSON yields a null bundle, so the event is still logged but with no
				// parameters.
				Bundle b = jsonStringToBundle(envDataMapStringJson);
				Log.d("Firebase_EventName ::",eventName);
				Log.d("Firebase_Params ::",String.valueOf(bundle2string(b)));
				mFirebaseAnalytics.logEvent(eventName, b);
			} else {
				Log.d("Firebase_EventName ::",eventName);
				mFirebaseAnalytics.logEvent(eventName, null);
			}

		} catch (Exception e) {
			// A missing instance or a Firebase exception is reported as false rather than thrown.
			return false;

		}
		return true;

	}

	private static Bundle jsonStringToBundle(String jsonString) {
		try {
			return jsonToBundle(toJsonObject(jsonString));
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject toJsonObject(String jsonString) throws Exception {
		return new JSONObject(jsonString);
	}

	private static Bundle jsonToBundle(JSONObject json) throws Exception {
		Bundle bundle = new Bundle();
		Iterator<String> iter = json.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			// getString turns every value into text, so 5 becomes "5" and a nested object becomes
			// its JSON string.
			String value = json.getString(key);
			bundle.putString(key, value);
		}
		return bundle;
	}

	public static String bundle2string(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		// For {"a":"1"} the result is "Bundle{ a => 1; }Bundle".
		String string = "Bundle{";
		for (String key : bundle.keySet()) {
			string += " " + key + " => " + bundle.get(key) + ";";
		}
		string += " }Bundle";
		return string;
	}

}
