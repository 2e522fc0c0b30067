/*
 * Turns platform callbacks for form, service and error activity into APM events and hands them to
 * the dispatcher thread. Each callback first returns early unless APM is active and the target
 * enables the event type. It then takes an event from KonyAPMEvent.obtain, fills its widget, form,
 * sub-type and metadata fields, sets the target given to the constructor, and calls
 * KonyAPMEventDispatcher.dispatchEvent. Platform event names are renamed through one static lookup
 * table shared by all instances.
 */
package com.solvavo.apm;

import android.net.Uri;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Hashtable;

import animation.PlatformEventListener;

import org.json.JSONObject;

public final class KonyAPMPlatformEventListener extends PlatformEventListener {
	/**
	 * Maps platform event names to the names the APM target checks and records; several entries
	 * map a name to itself.
	 */
	private static Hashtable<String, String> eventNameMap;

	static {
		eventNameMap = new Hashtable<String, String>(7);

		eventNameMap.put("FormPreShow", "FormEntry");

		eventNameMap.put("FormOnHide", "FormExit");

		eventNameMap.put("Touch", "Touch");

		eventNameMap.put("Orientation", "Orientation");

		eventNameMap.put("Gesture", "Gesture");

		eventNameMap.put("AppTransition", "AppTransition");

		eventNameMap.put("AppLoad", "AppLoad");
	}

	/**
	 * Receives every event built here and decides which event types are enabled.
	 */
	private EventTarget apmTarget = null;

	public KonyAPMPlatformEventListener(final EventTarget apmTarget) {
		this.apmTarget = apmTarget;
	}

	@Override
	public final void onFormEvent(final String widgetId, String eventType, final String formName, final JSONObject metaData) {
		if (!KonyAPM.isActive())// APM is not active.
		return;

		// If Event is not enabled by APM Manager Ignore
		String mappedEventType = eventNameMap.get(eventType);
		// The enabled check uses the mapped name, so a platform name missing from the table is
		// checked as null.
		if (!apmTarget.isEventEnabled(mappedEventType)) {
			return;
		}
		// Unmapped event types keep the platform's own name.
		if (mappedEventType != null) {
			eventType = mappedEventType;
		}
		KonyAPMEvent event = KonyAPMEvent.obtain(widgetId, eventType, formName);
		// Add the Form Duration as an metadata if available.
		if(eventType == "FormEntry" || eventType== "FormExit")
		{
			// Form entry and exit events carry no widget; the form name becomes the form id.
			event.widgetId = null;
			event.formId = formName;
			if (metaData != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener",
						new StringBuilder()
								.append("META DATA :: formDuration meta data ::")
								.append((metaData instanceof JSONObject) ? JSONObjectInstrumentation
										.toString(metaData) : metaData.toString())
								.toString());
				event.metaData = (metaData instanceof JSONObject) ? JSONObjectInstrumentation
						.toString(metaData) : metaData.toString();
			}
		}
		else if(eventType== "AppTransition")
		{
			// App transitions belong to no form, so both ids are cleared and only the metadata
			// describes them.
			event.widgetId = null;
			event.formId = null;
			if (metaData != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener",
						new StringBuilder()
								.append("META DATA :: foreground Duration meta data ::")
								.append((metaData instanceof JSONObject) ? JSONObjectInstrumentation
										.toString(metaData) : metaData.toString())
								.toString());
				event.metaData = (metaData instanceof JSONObject) ? JSONObjectInstrumentation
						.toString(metaData) : metaData.toString();
			}
			
		}
		else if(eventType== "AppLoad")
		{
			event.widgetId = null;
			// For app load the widgetId argument, not formName, supplies the form id.
			event.formId = widgetId;
			if (metaData != null) {
				KonyApplication.getLogger().log(0, "KonyAPMPlatformEventListener",
						new StringBuilder()
								.append("META DATA App load Duration meta data ::")
								.append((metaData instanceof JSONObject) ? JSONObjectInstrumentation
										.toString(metaData) : metaData.toString())
								.toString());
				event.metaData = (metaData instanceof JSONObject) ? JSONObjectInstrumentation
						.toString(metaData) : metaData.toString();
			}
			
		}
		

		event.target = apmTarget;
		KonyAPMEventDispatcher.dispatchEvent(event);
	};

	@Override
	public final void onServiceRequest(final String extUrl, String pathName) {
		if (!KonyAPM.isActive() || !apmTarget.isEventEnabled("ServiceRequest")) {
			return;
		}
		// For MWServlet URLs a missing path name is read from the serviceID query parameter; a
		// parse failure leaves it null.
		if (extUrl.contains("MWServlet")) {
			if (pathName == null) {
				try {
					pathName = Uri.parse(extUrl).getQueryParameter(
							"serviceID");
				} catch (Exception e) {
					pathName = null;
				}
			}
		} else {
			pathName = null;
		}
		KonyAPMEvent event = KonyAPMEvent.obtain(
				"ServiceRequest", pathName == null ? extUrl
						.split("\\?")[0] : pathName);
		event.target = apmTarget;
		KonyAPMEventDispatcher.dispatchEvent(event);
	};

	@Override
	public final void onServiceResponse(final String extUrl, String subType,
			final JSONObject metaData) {
		if (!KonyAPM.isActive() || !apmTarget.isEventEnabled("ServiceResponse")) {
			return;
		}
		if (extUrl.contains("MWServlet")) {
			if (subType == null) {
				try {
					subType = Uri.parse(extUrl).getQueryParameter(
							"serviceID");
				} catch (Exception e) {
					subType = null;
				}
			}
		} else {
			subType = null;
		}
		if (subType == null) {
			subType = extUrl.split("\\?")[0];
		}
		// Here the type and sub-type are set on the fields directly instead of through obtain's
		// arguments.
		KonyAPMEvent event = KonyAPMEvent.obtain();
		event.eventType = "ServiceResponse";
		event.subEventType = subType;

		if (metaData != null) {
			event.metaData = metaData instanceof JSONObject ? JSONObjectInstrumentation
					.toString(metaData) : metaData.toString();
		}
		event.target = apmTarget;
		KonyAPMEventDispatcher.dispatchEvent(event);
	};

	@Override
	public final void onError(final Throwable t) {
		if (!KonyAPM.isActive() || t == null || !apmTarget.isEventEnabled("Error")) {
			return;
		}
		// The sub-type starts as the throwable's message and is replaced below for script
		// exceptions.
		KonyAPMEvent event = KonyAPMEvent.obtain("Error", t.getMessage());
		try {
			JSONObject metaData = new JSONObject();
			// Script exceptions add the file, source line, line number and stack trace to the
			// metadata; other throwables record only the message.
			if (t instanceof KonyJSException) {
				final KonyJSException kj = (KonyJSException) t;

				event.subEventType = kj.message;
				metaData.put("errmsg", kj.message);

				metaData.put("errfile",
						kj.fileName);

				metaData.put("errmethod",
						kj.sourceLine);

				metaData.put("errline",
						kj.lineNumber);
				metaData.put(
						"errstacktrace",
						kj.stackTrack);
			} else {
				metaData.put("errmsg", t.getMessage());
			}
			event.metaData = metaData instanceof JSONObject ? JSONObjectInstrumentation
					.toString(metaData) : metaData.toString();
			event.target = apmTarget;
			KonyAPMEventDispatcher.dispatchEvent(event);
		} catch (Exception e) {
			KonyApplication.getLogger().log(
					2,
					"KonyAPMPlatformEventListener",
					new StringBuilder().append(Log.getStackTraceString(e))
							.toString());
		}

	};
}
