package animation;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.solvavo.android.KonyMain;

/**
 * Asks for the permissions that local notifications need.
 */
public final class PermissionHelper {
	/**
	 * Identifies this request's result in the activity's permission callback.
	 */
	public static final int NOTIFICATION_PERMISSION_REQUEST = 1001;

	/**
	 * Asks the current activity for the notification permission when it is not granted yet.
	 */
	public static void requestPermission() {
		Activity activity = KonyMain.getActContext();
		// With no current activity nothing is asked.
		if (activity != null && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, NOTIFICATION_PERMISSION_REQUEST);
		}
	}
}
