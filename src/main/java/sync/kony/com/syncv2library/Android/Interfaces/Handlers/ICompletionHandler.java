package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Receives the result of a sync step, or its error.
 */
public interface ICompletionHandler {
	/**
	 * result is untyped; each sync step decides what it passes.
	 */
	void completion(Object result, OfflineObjectsException error);
}
