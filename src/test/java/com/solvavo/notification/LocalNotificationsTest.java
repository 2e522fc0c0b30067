/*
 * Tests LocalNotificationManager's script-facing calls for creating, listing, scheduling,
 * delivering and cancelling local notifications. It also covers the NotificationDatabase and
 * LocalNotificationStore persistence used alongside them. A table built by notification is
 * scheduled as an AlarmManager alarm. Firing that alarm hands it to the online callback while the
 * activity is in front. When the activity is paused, it posts a system notification and waits for
 * the offline callback.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.garviro.mobile.SalesTools;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
	private ActivityController<SalesTools> activity;
	private ShadowAlarmManager alarms;
	private final List<Object[]> online = new ArrayList<Object[]>();
	private final List<Object[]> offline = new ArrayList<Object[]>();

	@Before
	public void start() throws Exception {
		activity = Robolectric.buildActivity(SalesTools.class).setup();
		alarms = shadowOf((AlarmManager) KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE));
		// These statics outlive a test, so each is reset to null before the next test registers
		// anything.
		for (String field : new String[] { "onlineCallback", "offlineCallback", "pendingCallbackTable" }) {
			java.lang.reflect.Field f = LocalNotificationManager.class.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@Test
	public void createdNotificationIsListedScheduledAndDeliveredToTheOnlineCallback() throws Exception {
		// Both callback functions present gives 0.
		assertEquals(0, LocalNotificationManager.setCallbacks(new Object[] { callbacks() }));
		LocalNotificationManager.createNotification(new Object[] { notification("n1", dateTime("2030-01-02 10:30", "yyyy-MM-dd HH:mm")) });
		LuaTable listed = (LuaTable) ((LuaTable) LocalNotificationManager.getNotifications()[0]).list.get(0);
		assertEquals("n1", listed.getTable("id"));
		// The listed entry keeps the date as the text it was given, with its format.
		assertEquals("2030-01-02 10:30", ((LuaTable) listed.getTable("dateTime")).getTable("date"));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The expected trigger time is the same date parsed in the default time zone, matching the
		// alarm in any zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-01-02 10:30").getTime(), alarm.triggerAtTime);

		// Firing the alarm and idling the looper delivers the notification to the online callback
		// while the activity is resumed; the offline list stays empty.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(1, online.size());
		assertEquals("n1", ((LuaTable) online.get(0)[0]).getTable("notificationId"));
		assertEquals("Visit", ((LuaTable) online.get(0)[0]).getTable("title"));
		assertTrue(offline.isEmpty());
		assertTrue(LocalNotificationManager.getNotifications()[0] instanceof Vector);
	}

	@Test
	public void inTheBackgroundItIsPostedWithItsCategoryActionsAndWaitsForTheOfflineCallback() throws Exception {
		NotificationDatabase database = new NotificationDatabase();
		database.saveAction("accept", "Accept", "ok.png", 1.0);
		database.saveCategory("invite", "accept");
		// Until registerCategory is called, a saved category has no actions, as the settings test
		// shows.
		database.registerCategory("invite");
		database.close();
		// A nil dateTime still leaves an alarm to fire below.
		LuaTable table = notification("n2", LuaNil.nil);
		table.setTable("categoryId", "invite");
		LocalNotificationManager.createNotification(new Object[] { table });
		// A table without the two functions gives 1401, so nothing can receive the notification
		// yet.
		assertEquals(1401, LocalNotificationManager.setCallbacks(new Object[] { new LuaTable() }));
		// Pausing sends the app to the background, so firing the alarm posts a system notification
		// whose action button comes from the invite category.
		activity.pause();
		alarms.peekNextScheduledAlarm().operation.send();
		ShadowLooper.idleMainLooper();

		Notification posted = shadowOf((NotificationManager) KonyMain.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("Visit", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Accept", posted.actions[0].title);
		assertTrue(offline.isEmpty());
		// Registering the callbacks afterwards hands the waiting notification to the offline
		// callback once the looper runs.
		assertEquals(0, LocalNotificationManager.setCallbacks(new Object[] { callbacks() }));
		ShadowLooper.idleMainLooper();
		assertEquals("n2", ((LuaTable) offline.get(0)[0]).getTable("notificationId"));

		// Tapping the action makes a second offline call whose second argument is the action id.
		posted.actions[0].actionIntent.send();
		ShadowLooper.idleMainLooper();
		assertEquals("accept", offline.get(1)[1]);
	}

	@Test
	public void badArgumentsRaiseTheirCodesAndCancelRemovesTheAlarm() throws Exception {
		LocalNotificationManager.createNotification(new Object[] { notification("n3", LuaNil.nil) });
		java.lang.reflect.Field counter = LocalNotificationManager.class.getDeclaredField("notificationCounter");
		counter.setAccessible(true);
		// With the counter back at 0, n6 is created as the first one was. The later checks show
		// both alarms stand and that cancelling n3 leaves n6's alarm in place.
		counter.set(null, 0);
		LocalNotificationManager.createNotification(new Object[] { notification("n6", LuaNil.nil) });
		// Trace of the codes: reusing n3 gives 101, a date that does not match its format gives
		// 102, a number as message gives 100, a non-table argument gives 100, and no argument
		// gives 101.
		assertEquals(101, code(notification("n3", LuaNil.nil)));
		assertEquals(102, code(notification("n4", dateTime("tomorrow", "yyyy-MM-dd"))));
		assertEquals(100, code(notification("n5", LuaNil.nil), "message", 5.0));
		assertEquals(100, code("not a table"));
		assertEquals(101, code());
		// With no argument, setCallbacks returns 1400 instead of raising.
		assertEquals(1400, LocalNotificationManager.setCallbacks(new Object[0]));

		LuaTable ids = new LuaTable();
		ids.add("n3");
		assertEquals(2, alarms.getScheduledAlarms().size());
		LocalNotificationManager.cancelNotifications(new Object[] { ids });
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals("n6", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getStringExtra("notificationId"));
		assertEquals(1, ((LuaTable) LocalNotificationManager.getNotifications()[0]).size());
	}

	@Test
	public void settingsStoreReadsBackWhatWasSaved() {
		NotificationDatabase database = new NotificationDatabase();
		database.saveAction("later", "Later", "clock.png", 2.0);
		// Saving the same action id twice keeps the later values, and the weight 3.0 reads back as
		// "3".
		database.saveAction("later", "Snooze", "zz.png", 3.0);
		// Action ids are joined by a colon and split apart again once the category is registered.
		database.saveCategory("reminder", "later:dismiss");
		assertNull(database.getCategoryActions("reminder"));
		database.registerCategory("reminder");
		assertArrayEquals(new String[] { "later", "dismiss" }, database.getCategoryActions("reminder"));
		assertArrayEquals(new String[] { "Snooze", "zz.png", "3" }, database.getAction("later"));
		Hashtable<String, Object> properties = new Hashtable<String, Object>();
		properties.put("sound", "chime");
		database.saveProperties(properties, "reminder");
		properties.put("sound", "bell");
		// Saving properties again under the same name replaces the earlier value.
		database.saveProperties(properties, "reminder");
		assertEquals("bell", database.getProperties("reminder").get("sound"));
		database.close();

		LocalNotificationStore store = new LocalNotificationStore();
		store.getNotifications();
		store.saveNotification("n8", "Call", "Buyer", null, 0L, null, 1, "2", "1", "#ff0000", "true");
		// Elements 6 to 9 of the stored row hold the last four arguments, all as strings.
		assertArrayEquals(new String[] { "2", "1", "#ff0000", "true" }, java.util.Arrays.copyOfRange(store.getNotification("n8"), 6, 10));
		store.close();
	}

	private LuaTable callbacks() {
		LuaTable table = new LuaTable();
		table.setTable("onlinenotification", (Function) args -> {
			online.add(args);
			return null;
		});
		table.setTable("offlinenotification", (Function) args -> {
			offline.add(args);
			return null;
		});
		return table;
	}

	private static LuaTable notification(String id, Object dateTime) {
		LuaTable table = new LuaTable();
		table.setTable("id", id);
		table.setTable("message", "Meet the buyer");
		table.setTable("title", "Visit");
		table.setTable("dateTime", dateTime);
		return table;
	}

	private static LuaTable dateTime(String date, String format) {
		LuaTable table = new LuaTable();
		table.setTable("date", date);
		table.setTable("format", format);
		return table;
	}

	/**
	 * With three arguments, the second and third are set as key and value on the first, a table,
	 * and only that table is passed; otherwise the arguments go through as given. Returns the
	 * LuaError code, failing the test if none is raised.
	 */
	private static int code(Object... args) {
		if (args.length == 3) {
			((LuaTable) args[0]).setTable((String) args[1], args[2]);
			args = new Object[] { args[0] };
		}
		try {
			LocalNotificationManager.createNotification(args);
			fail();
		} catch (LuaError e) {
			return e.code;
		}
		return -1;
	}
}
