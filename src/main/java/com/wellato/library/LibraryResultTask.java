package com.wellato.library;

import java.util.Hashtable;

/**
 * Hands the library's result to the result listener.
 */
final class LibraryResultTask implements Runnable {
	private final Hashtable<String, Object> result;

	LibraryResultTask(Hashtable<String, Object> result) {
		this.result = result;
	}

	public void run() {
		// Uses the library id current when this runs, not when the result was made.
		KonyLibrary.resultListener.onLibraryResult(KonyLibrary.libraryId, result);
	}
}
