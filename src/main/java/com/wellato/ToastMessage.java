package com.wellato;

import android.app.Activity;
import android.widget.Toast;

import com.solvavo.android.KonyMain;

/**
 * Shows toasts for scripts.
 */
public final class ToastMessage {
	/**
	 * Shows the message for the duration (Toast.LENGTH_SHORT or LENGTH_LONG) on the current
	 * activity's UI thread.
	 */
	public static void showTstMessage(final String message, final int duration) {
		final Activity activity = KonyMain.getActContext();
		// Callable from any thread; the toast is posted to the activity's UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, message, duration).show();
			}
		});
	}
}
