package com.solvavo.apm;

/**
 * The receiver of APM events and commands, which the APM library hands in. Commands are
 * delivered to the numbered handlers on the dispatcher thread.
 */
public abstract class EventTarget {
	public Object cachedValue;
	public Object storedValue;

	public abstract void onEvent(KonyAPMEvent event);

	public abstract boolean isEventEnabled(String eventType);

	/**
	 * Turns an AppStateTracker foreground or background time into event data.
	 */
	public abstract Object[] buildSnapshotData(AppStateTracker.StateSnapshot snapshot);

	public abstract void handleZero(Object[] args);

	public abstract void handleOne(Object[] args);

	public abstract void handleTwo(Object[] args);

	public abstract void handleThree(Object[] args);

	public abstract void handleFour(Object[] args);

	public abstract void handleSix();

	public abstract void handleSeven(Object[] args);

	public abstract void handleEight(Object[] args);

	public abstract void handleNine(Object[] args);

	public abstract void handleEleven();

	public abstract void handleTwelve(Object[] args);

	public abstract void handleSixteen(Object[] args);
}
