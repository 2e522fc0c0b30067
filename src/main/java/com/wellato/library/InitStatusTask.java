package com.wellato.library;

import com.solvavo.android.LibraryManager;

/**
 * Sets the library's state and tells the initialisation listener of success or of the failure.
 */
final class InitStatusTask implements Runnable {
	private final int status;
	private final Throwable error;

	InitStatusTask(int status, Throwable error) {
		this.status = status;
		this.error = error;
	}

	public void run() {
		// State and error are stored before the listener is called, so the listener already sees
		// them. Any status other than INIT_SUCCESS is a failure.
		KonyLibrary.initState = status;
		KonyLibrary.initError = error;
		if (status == LibraryManager.INIT_SUCCESS) {
			KonyLibrary.initListener.onLibraryInitSuccess(KonyLibrary.libraryId);
		} else {
			KonyLibrary.initListener.onLibraryInitFailed(KonyLibrary.libraryId, error);
		}
	}
}
