package com.wellato.library;

import com.solvavo.android.LibraryManager;

/**
 * Records the library and its listener and asks the platform to initialise it; the platform
 * reports through KonyLibrary.notifyInitStatus.
 */
final class LibraryInitRunnable implements Runnable {
	private final String libraryId;
	private final KonyLibrary.OnLibraryInitializationListener listener;

	LibraryInitRunnable(String libraryId, KonyLibrary.OnLibraryInitializationListener listener) {
		this.libraryId = libraryId;
		this.listener = listener;
	}

	public void run() {
		// Set before initialize() so that a status report, which reads libraryId and initListener,
		// finds this library's values; the previous run's error is cleared.
		KonyLibrary.libraryId = libraryId;
		KonyLibrary.initListener = listener;
		KonyLibrary.initError = null;
		KonyLibrary.initState = LibraryManager.INIT_IN_PROGRESS;
		LibraryManager.initialize();
	}
}
