package com.wellato.library;

import com.solvavo.android.KonyMain;

/**
 * Finishes the library's current activity.
 */
final class ExitLibraryTask implements Runnable {
	public void run() {
		// Finishes whichever activity is current when this runs, not when the task was made.
		KonyMain.getActivityContext().finish();
	}
}
