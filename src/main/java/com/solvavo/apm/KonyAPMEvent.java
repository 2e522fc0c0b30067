package com.solvavo.apm;

/**
 * One APM event: its type and subtype, the widget and form it concerns, its metadata as a JSON
 * string, and the EventTarget it is delivered to.
 */
public final class KonyAPMEvent {
	public String widgetId;
	public String formId;
	public String eventType;
	public String subEventType;
	public String metaData;
	public Object target;

	/**
	 * Each obtain returns a new event; fields not passed stay null.
	 */
	public static KonyAPMEvent obtain() {
		return new KonyAPMEvent();
	}

	public static KonyAPMEvent obtain(String eventType, String subEventType) {
		KonyAPMEvent event = new KonyAPMEvent();
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}

	public static KonyAPMEvent obtain(String widgetId, String eventType, String formId) {
		// The subtype stays null for widget events.
		KonyAPMEvent event = obtain(eventType, null);
		event.widgetId = widgetId;
		event.formId = formId;
		return event;
	}
}
