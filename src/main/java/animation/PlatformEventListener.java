/*
 * Callbacks the platform raises for form events, service requests and responses, and errors; a
 * subclass must implement all four.
 */
package animation;

import org.json.JSONObject;

/**
 * Receives the platform's form, service and error events.
 */
public abstract class PlatformEventListener {
	public abstract void onFormEvent(String widgetId, String eventType, String formName, JSONObject metaData);

	public abstract void onServiceRequest(String url, String serviceName);

	public abstract void onServiceResponse(String url, String serviceName, JSONObject metaData);

	public abstract void onError(Throwable error);
}
