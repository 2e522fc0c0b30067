/*
 * Gives the sync library one shared point for the application Context, which it fetches from
 * KonyMain on every call instead of storing it.
 */
package sync.kony.com.syncv2library.Android.ApplicationObjects;

import android.content.Context;

import com.solvavo.android.KonyMain;

/**
 * The application the sync library runs in.
 */
public final class KSApplicationObject {
	private static final KSApplicationObject instance = new KSApplicationObject();

	public static KSApplicationObject getInstance() {
		return instance;
	}

	public Context getApplicationContext() {
		return KonyMain.getAppContext();
	}
}
