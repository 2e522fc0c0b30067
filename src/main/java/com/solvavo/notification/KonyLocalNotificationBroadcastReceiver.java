/*
 * Turns a local notification broadcast's extras into a script table and passes it on. When
 * appState is 1, the table goes straight to the online callback and nothing is posted. Otherwise,
 * a broadcast without actionId posts the notification with one button per action of its category.
 * A broadcast carrying actionId comes from such a button and cancels that notification. In both of
 * these cases the table then goes to dispatchOrDeferCallback.
 */
package com.solvavo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.pu;
import com.solvavo.vm.LuaTable;

/**
 * Receives the alarm of a local notification. While the app is in the foreground the notification
 * goes to the online callback; otherwise it is posted, with the actions of its registered
 * category, and goes to the offline callback. A tapped action comes back here with its actionId.
 */
public class KonyLocalNotificationBroadcastReceiver extends BroadcastReceiver {
	private static final String CHANNEL_ID = "localnotifications";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		LuaTable table = new LuaTable();
		// Missing string extras are stored as null.
		for (String key : new String[] { "notificationId", "message", "title", "categoryId", "backgroundColor", "actionId" }) {
			table.setTable(key, extras.getString(key));
		}
		// Priority and visibility are ints in the extras but become Doubles, as script numbers;
		// absent keys stay out of the table.
		for (String key : new String[] { "priority", "visibility" }) {
			if (extras.containsKey(key)) {
				table.setTable(key, Double.valueOf(extras.getInt(key)));
			}
		}
		if (extras.containsKey("vibrate")) {
			table.setTable("vibrate", extras.getBoolean("vibrate"));
		}
		if (KonyMain.appState == 1) {
			LocalNotificationManager.invokeOnlineCallback(table);
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String notificationId = extras.getString("notificationId");
		// Only an action button's intent carries actionId, so that tap removes its notification
		// instead of posting it again.
		if (extras.getString("actionId") == null) {
			// The channel is created before every post, so it exists before notify runs.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			// Posting and cancelling both use notificationId's hashCode, so a button's cancel hits
			// exactly the notification it came from.
			manager.notify(notificationId.hashCode(), buildNotification(context, extras));
		} else {
			manager.cancel(notificationId.hashCode());
		}
		LocalNotificationManager.dispatchOrDeferCallback(table);
	}

	private Notification buildNotification(Context context, Bundle extras) {
		Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(extras.getString("title"))
				.setContentText(extras.getString("message"))
				.setAutoCancel(true);
		// Priority and visibility are set only when present; otherwise the builder defaults stay.
		if (extras.containsKey("priority")) {
			builder.setPriority(extras.getInt("priority"));
		}
		if (extras.containsKey("visibility")) {
			builder.setVisibility(extras.getInt("visibility"));
		}
		if (extras.getString("backgroundColor") != null) {
			builder.setColor(pu.aJ(extras.getString("backgroundColor")));
		}
		// getBoolean gives false for an absent key, so a notification vibrates only when asked: 0
		// ms wait, then 500 ms.
		if (extras.getBoolean("vibrate")) {
			builder.setVibrate(new long[] { 0, 500 });
		}
		String categoryId = extras.getString("categoryId");
		NotificationDatabase database = new NotificationDatabase();
		// With no categoryId, or no registered actions, the notification has no buttons.
		String[] actions = categoryId == null ? null : database.getCategoryActions(categoryId);
		for (int i = 0; actions != null && i < actions.length; i++) {
			// Each button's intent returns to this receiver with every original extra plus its
			// actionId.
			Intent tapped = new Intent(context, KonyLocalNotificationBroadcastReceiver.class)
					.setAction(context.getPackageName() + ".localnotifications.action")
					.putExtras(extras)
					.putExtra("actionId", actions[i]);
			// The request code hashes notificationId and action id together, for example "n1yes"
			// versus "n1no". Each button therefore gets its own PendingIntent, and
			// FLAG_UPDATE_CURRENT does not overwrite a sibling's extras.
			PendingIntent pending = PendingIntent.getBroadcast(context, (extras.getString("notificationId") + actions[i]).hashCode(),
					tapped, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			// The button label is the first element of the action's stored array.
			builder.addAction(new Notification.Action.Builder(null, database.getAction(actions[i])[0], pending).build());
		}
		// The database is closed only after every action has been read.
		database.close();
		return builder.build();
	}
}
