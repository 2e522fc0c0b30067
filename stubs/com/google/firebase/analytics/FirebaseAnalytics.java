package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Firebase analytics service, which is not served here. It keeps the last screen
 * and every event it is given and writes each to android.util.Log; it sends nothing anywhere.
 */
public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	public String screenName;
	public String screenClass;
	public final List<String> eventNames = new ArrayList<String>();
	public final List<Bundle> eventParams = new ArrayList<Bundle>();

	/**
	 * The context is ignored here, whereas Firebase uses it to set up the service.
	 */
	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
		this.screenName = screenName;
		this.screenClass = screenClass;
		Log.i("FirebaseAnalytics", "screen " + screenName + " (" + screenClass + ")");
	}

	public void logEvent(String name, Bundle params) {
		eventNames.add(name);
		eventParams.add(params);
		Log.i("FirebaseAnalytics", "event " + name + " " + params);
	}
}
