/*
 * Static wrapper over the Adobe Mobile SDK that stores measurement settings, gives Config the
 * application context and toggles lifecycle collection. The track methods turn positional Vector
 * entries into context data maps sent with Analytics.trackState or trackAction.
 */
package com.wellato.omnitrack;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.solvavo.android.KonyMain;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class KonyOmnitureST {

	private static boolean isDebug;
	private static String rsid;
	private static String server;
	private static boolean isSSL;
	private static String channel;

	public static void configureAppMeasurement(String rsid, String server, boolean debugLogging, boolean isSSL,
			String channel) {
		KonyOmnitureST.rsid = rsid;
		KonyOmnitureST.server = server;
		KonyOmnitureST.isSSL = isSSL;
		KonyOmnitureST.channel = channel;
		isDebug = debugLogging;

		Config.setContext(KonyMain.getAppContext());

	}

	public static void collectLifecycleData() {
		// print adds no newline, so consecutive messages run together.
		System.out.print("Collecting lifecycle data");

		Config.collectLifecycleData();
	}

	public static void pauseCollectingLifecycleData() {
		System.out.print("stopped Collecting lifecycle data");

		Config.pauseCollectingLifecycleData();
	}


	/**
	 * When the named class cannot be loaded, the checked ClassNotFoundException becomes an
	 * unchecked NoClassDefFoundError, which ends the calling thread unless caught.
	 */
	public static void crashApp() {
		try {
			Class.forName("com.wellato.DemoCrashClass");

		} catch (ClassNotFoundException e) {

			throw new NoClassDefFoundError();
		}
	}

	/**
	 * Element 0 becomes hier1 and element 1 the state name; a vector with fewer than two elements
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static void track(Vector<String> vec_omniData) {
		Map<String, Object> contextData = new HashMap<String, Object>();
		contextData.put("hier1", vec_omniData.get(0));
		Analytics.trackState(vec_omniData.get(1), contextData);
	}

	public static void trackEvents(Vector<String> vec_omniData, String eventType) {
		Map<String, Object> contextData = new HashMap<String, Object>();

		// Event types match case-insensitively; any other type sends an empty context map, yet
		// element 4 is still read as the action name, so the vector always needs at least five
		// entries.
		if ("login".equalsIgnoreCase(eventType)) {
			contextData.put("pagename", vec_omniData.get(0));
			contextData.put("hier1", vec_omniData.get(1));
			contextData.put("eVar5", vec_omniData.get(2));
			contextData.put("eVar46", vec_omniData.get(3));
		} else if ("selfservice".equalsIgnoreCase(eventType)) {
			contextData.put("pagename", vec_omniData.get(0));
			contextData.put("hier1", vec_omniData.get(1));
			contextData.put("prop3", vec_omniData.get(2));
			contextData.put("eVar3", vec_omniData.get(3));

		}

		Analytics.trackAction(vec_omniData.get(4), contextData);
	}

	public static void trackErrorCode(Vector<String> vec_omniData) {
		Map<String, Object> contextData = new HashMap<String, Object>();
		// Element 0 becomes prop18 and element 1 the state name.
		contextData.put("prop18", vec_omniData.get(0));
		Analytics.trackState(vec_omniData.get(1), contextData);
	}
}
