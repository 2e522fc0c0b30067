package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import animation.LuaValueConverter;
import animation.PermissionHelper;

/**
 * Schedules and cancels local notifications through the alarm manager and
 * dispatches triggered notifications to the registered callbacks.
 * The notifications are persisted through LocalNotificationStore.
 */
public final class LocalNotificationManager {
	
    /**
     * Callback functions for when a local notification is triggered.
     */
    private static Object onlineCallback = null;
    private static Object offlineCallback = null;
    
    /**
     * Flag to indicate if a callback is pending.
     */
    private static boolean pendingCallbackRegistration = false;
    
    /**
     * Notification table held until the offline callback is set.
     */
    private static LuaTable pendingCallbackTable = null;

    /**
     * Counter used as the request code of each scheduled notification.
     */
    private static int notificationCounter = 0;
    
    /**
     * Schedule the local notification with the given arguments.
     * 
     * If the message id already exists, then it is not scheduled; no update is possible.
     * Postcondition - A BroadcastReceiver is setup according to the specified details in the argument.
     * @params Array of arguments. Should contain a single entry which is the LuaTable
     */
    public static void createNotification(Object[] params) {
    	
    		Context context = null;
    		
    		if(params != null && params.length > 0){
    			
    			// Get the LuaTable
    			if(params[0] instanceof LuaTable){
    				LuaTable table = (LuaTable)params[0];
    				
    				context = KonyMain.getAppContext();
    				
    				// Parse the table
    				Object notificationId = table.getTable("id");
    				Object datetimeObject = table.getTable("dateTime");
    				Object message = table.getTable("message");
    				Object title = table.getTable("title");
    				Object categoryId = table.getTable("categoryId");
    				Object pspConfig = table.getTable("pspConfig");
    				
    				// Validate the parameters above
    				
    				if(notificationId instanceof String && message instanceof String && title instanceof String){
    					// Strings all OK.
    					
    					// Request the notification permission on Android 13 and later
    					if(KonyMain.targetSdkVersion >= 33 && KonyMain.mSDKVersion >= 33) {
    						PermissionHelper.requestPermission();
    					}
    					
    					// An explicit dateTime table must parse successfully. A nil dateTime means
    					// "now", so the alarm fires immediately.
    					long dateTime = 0;
    					Object dateObj = null, formatObj = null;
    					Calendar calendar = Calendar.getInstance();
    					
    					if(datetimeObject instanceof LuaTable){
    						LuaTable dateTable = (LuaTable)datetimeObject;
    						dateObj = dateTable.getTable("date");
    						formatObj = dateTable.getTable("format");
    						
    						if(dateObj instanceof String && formatObj instanceof String){
    							// Check for the format
    							String format = (String)formatObj;
    							// The pattern comes from the caller and is parsed with the default
    							// locale and time zone. The result is epoch milliseconds.
    							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
    							try {
									Date date = simpleDateFormat.parse((String)dateObj);
									dateTime = date.getTime();
								} catch (ParseException e) {
									// Invalid format
									KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via date input parse exception");
									throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
								}
    						}else{
    							KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid date  args");
    							throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
    						}
    						
    					}
    					else if(datetimeObject == LuaNil.nil){
    						// Calculate the date
    						dateTime = calendar.getTimeInMillis();
    					}
    					else{
    						KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid date input");
    						throw new LuaError(102, "Error", "Invalid date input for kony.localnotifications.create()");
    					}
    					// Any categoryId that is not a string is dropped rather than rejected, so
    					// the notification is stored without a category.
    					if (categoryId == LuaNil.nil || !(categoryId instanceof String)) {
    			    		categoryId = null;
    			    	}
    					Object priority = null;
    					Object vibrate = null;
    					Object backgroundColor = null;
    					Object visibility = null;
    					// check for NotificationId pre existance
    					LocalNotificationStore store = new LocalNotificationStore();
    					// A duplicate id is rejected with code 101 before anything is saved or
    					// scheduled, so an existing notification is never overwritten or updated.
    					String[] notificationValues = store.getNotification((String)notificationId);
    					if (notificationValues != null) {
    						store.close();
    						KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via exception notification id already exist");
    						throw new LuaError(101, "Error", "notification id already exist");			
    					}	
    					// All pspConfig entries are optional and nil becomes null. Only
    					// backgroundColor is type-checked here; priority, visibility and vibrate
    					// are converted later in scheduleAlarm.
    					if(pspConfig instanceof LuaTable){
    						LuaTable pspConfigTable = (LuaTable)pspConfig;
    						priority = pspConfigTable.getTable("priority");
    						
    						if(priority == LuaNil.nil){
    							priority =null;
    						}
    						visibility = pspConfigTable.getTable("visibility");
    						if(visibility == LuaNil.nil){
    							visibility =null;
    						}
    						vibrate = pspConfigTable.getTable("vibrate");
    						if(vibrate == LuaNil.nil){
    							vibrate =null;
    						}
    						backgroundColor = pspConfigTable.getTable("backgroundColor");
    						if(backgroundColor == LuaNil.nil){
    							backgroundColor =null;
    						}
    						if(backgroundColor!=null){
    							if(!(backgroundColor instanceof String)){
    								store.close();
    								KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create via invalid args fro background colour");
    								throw new LuaError(102, "Error", "Invalid backgroundColor input for kony.localnotifications.create()");
    							}
    						}
    					}
    					// Save the notification in a database
    					
    					notificationCounter++;
    					// The counter is the PendingIntent request code, so it must stay in the
    					// range 1..max. With a configured max of 5, codes run 1,2,3,4,5,1,... The
    					// default max of 1 gives every notification code 1; the intent's data, the
    					// notification id, keeps such alarms apart. The saved value is what
    					// cancelNotifications later uses to find the alarm.
    					if(notificationCounter > getMaxNotificationCount(context)) {
    						notificationCounter = 1;
    					}
    					// The store is written before the alarm is set, so getNotifications lists
    					// the entry even though scheduling happens afterwards in scheduleAlarm.
    					store.saveNotification(notificationId, message, title, categoryId, dateTime, formatObj, notificationCounter, priority, visibility, backgroundColor, vibrate);					
    					store.close();
    					
    					// Create a broadcast receiver and set the necessary information.
						scheduleAlarm((String)notificationId, (String)message, (String)title, 
								categoryId, dateTime, notificationCounter, priority, visibility, backgroundColor, vibrate);
    				}else{
    					KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid  type of notificationid arg");
    					throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
    				}
    			}else{
					KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid args");
    				throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.create()");
    			}
    		}else{
				KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create invalid no args");
    			throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.create()");
			}
    		
    	KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.create ");
    }
    
    public static void scheduleAlarm(String notificationId, String message, String title,
    		Object categoryId, long dateTime, int notificationCounter, Object priority,
    		Object visibility, Object backgroundColor, Object vibrate ) {
    	// Create an alarm for this.
		Intent intent = null;
		
		// Set the broadcast receiver
		intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
		// The action, data, component and package must match what cancelNotifications builds.
		// PendingIntent lookup compares these but not the extras, so changing any of them stops
		// cancel from finding the alarm.
		intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
		intent.setData(Uri.fromParts("localnotification", notificationId, null));
		
		// Set the parameters
		Bundle bundle = new Bundle();
		
		bundle.putString("notificationId", notificationId);
		bundle.putString("message", message);
		bundle.putString("title", title);
		if(categoryId != null){
			bundle.putString("categoryId", (String)categoryId);
		}
		// The value is truncated to int before it is stored in the bundle.
		Object result = LuaValueConverter.toType(priority, LuaValueConverter.TYPE_DOUBLE);
		if (result != null) {
			bundle.putInt("priority", ((Double)result).intValue());
		}
		result = LuaValueConverter.toType(visibility, LuaValueConverter.TYPE_DOUBLE);
		if (result != null) {
			bundle.putInt("visibility", ((Double)result).intValue());
		}
		result = LuaValueConverter.toType(backgroundColor, LuaValueConverter.TYPE_STRING);
		if (result != null) {
			bundle.putString("backgroundColor", (String)result);
		}
		// Vibrate is only put in the bundle when given, so the receiver can tell "unset" apart
		// from false.
		if (vibrate != null && vibrate != LuaNil.nil){
			result = LuaValueConverter.toBoolean(vibrate);
			bundle.putBoolean("vibrate", (Boolean)result);
		}
		intent.putExtras(bundle);
		intent.setPackage(KonyMain.getAppContext().getPackageName());
		
		// Attach a pending intent to the alarm
		int pflag = 0;
		// Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT replaces
		// the extras of an existing PendingIntent with the same request code and intent.
		if(Build.VERSION.SDK_INT >= 31){
			pflag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
		} else {
			pflag = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), notificationCounter, intent, pflag);
		
		// Get a reference to the alarm manager
		AlarmManager alarmMgr = (AlarmManager)(KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE));
		
		// RTC_WAKEUP takes wall-clock milliseconds and wakes the device. A time already in the
		// past fires right away. set() may be delivered inexactly on newer platforms.
		alarmMgr.set(AlarmManager.RTC_WAKEUP, dateTime, pendingIntent);
		
    	
    }

    /**
     * Get the notifications set by the application and return it to the caller. Allows access to the 
     * notifications set to trigger in future.
     * @return array holding the table of notifications, or an empty vector if there are none
     */
    public static Object[] getNotifications() {
    	LocalNotificationStore store = new LocalNotificationStore();
    	LuaTable result = store.getNotifications();
    	store.close();
    	if(result != null && result.size() > 0){
    		return new Object[] { result };
    	} else {
    		// With no stored notifications, an empty Vector is returned instead of an empty table,
    		// so callers always get one element.
    		return new Object[] { new Vector() };
    	}
    }

    /**
     * Cancel the notifications mapped to the specified keys.
     * Precondition - The key that identifies the message should be specified correctly.
     * Postcondition - The corresponding BroadcastReceiver setup is removed.
     * @param params
     */
    public static void cancelNotifications(Object[] params) {

    	if(params != null && params.length > 0){
    		
    		if(params[0] instanceof LuaTable) {
    			LuaTable arguments = (LuaTable)params[0];
    			// Only the array part of the table is read; keyed entries are ignored, and an
    			// empty list is an error.
    			if (arguments.list.size() == 0){
    				KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid luatable length");
    				throw new LuaError(100, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
    			} else {
    				for (int i=0; i < arguments.list.size(); i++) {
    					Object messageId = null;
    					// A non-string id stops the loop with error 102. Ids processed before it
    					// stay cancelled.
    					if(arguments.list.get(i) != null && arguments.list.get(i) instanceof String) {
    						messageId = (String)arguments.list.get(i);
    					
				// Get the table of the alarm....
				LocalNotificationStore store = new LocalNotificationStore();
				String[] notificationValues = store.getNotification((String)messageId);
				// Unknown ids are skipped silently, with no error.
				if(notificationValues != null){
					store.deleteNotification((String)messageId);
					Intent intent = null;
					
					// Set the broadcast receiver
					intent = new Intent(KonyMain.getAppContext(), KonyLocalNotificationBroadcastReceiver.class);
					
					intent.setAction(KonyMain.getAppContext().getPackageName() + ".localnotifications");
					intent.setData(Uri.fromParts("localnotification", (String)messageId, null));
					
					// Set the parameters
					Bundle bundle = new Bundle();
					
					bundle.putString("notificationId", (String)messageId);
					bundle.putString("message", notificationValues[0]);
					bundle.putString("title", notificationValues[1]);
					bundle.putString("categoryId", notificationValues[2]);
					intent.putExtras(bundle);
					
					// Get the pending intent and cancel the set operation
					int notificationCount = Integer.parseInt(notificationValues[5]);
					PendingIntent pendingIntent = null;
					// FLAG_NO_CREATE returns null instead of creating a new PendingIntent, so
					// cancelling an alarm that has already fired or was never set does nothing.
					int pflag = PendingIntent.FLAG_NO_CREATE;
					
					intent.setPackage(KonyMain.getAppContext().getPackageName());
					if(Build.VERSION.SDK_INT >= 31){
						pflag = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE;
					}
					pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), notificationCount, intent, pflag);
			    	/*
			    	 * pendingIntent is null unless it already exists; cancel only if it exists
			    	 */	
			    	 if(pendingIntent != null){
			    		AlarmManager alarmMgr = (AlarmManager)KonyMain.getAppContext().getSystemService(Context.ALARM_SERVICE);
						alarmMgr.cancel(pendingIntent);  
			    	 }
			    	 KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel");
			    }
				store.close();
    					} else {
    						KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
    						throw new LuaError(102, "Error", "Invalid notificationids input for kony.localnotifications.cancel()");
    					}
    				}
    			}
    		} else {
    			KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid args");
    			throw new LuaError(100, "Error", "Invalid type of arguments for kony.localnotifications.cancel()");
    		}
    	} else {
    		KonyApplication.getLogger().log(1, "KonyLocalNotificationManager", " EXIT kony.localnotifications.cancel via invalid no of args");
    		throw new LuaError(101, "Error", "Invalid number of arguments for kony.localnotifications.cancel()");
    	}
    }
    
    /**
     * Gets the maximum notification count configured in the app resources, capped at 50.
     * @return maximum notification count, 1 if not configured or invalid
     */
    private static final int getMaxNotificationCount(Context context) {
    	// The limit comes from the string resource notify_local_msg_notifications_count. A missing
    	// resource or an unparsable value gives 1, and "80" gives 50.
    	String packageName = context.getPackageName();
		int maxNotificationsresId = context.getResources().getIdentifier("notify_local_msg_notifications_count", "string", packageName);
		if (maxNotificationsresId == 0) {
			return 0x1;
		}
		String max = context.getString(maxNotificationsresId);
		try {
			int count = Integer.parseInt(max);
			return count>50?50:count;
		} catch (Exception ex) {
			return 0x1;
		}
	}

    /**
     * Set the callback functions for the online and offline notification types.
     * 
     * Side effect - If there is a pending notification that requires to be called,
     * then it is issued to the offline callback immediately. 
     * 
     * @param params - Consists of an array with one element which is the Lua table containing
     * the callback function details.
     * @return The integer return code is returned indicating the error code, if any.
     */
    public static int setCallbacks(Object[] params) {
    	
    	int ret = 0;
    	
    	/*
    	 * We always expect only one parameter which is the Lua table.
    	 */
    	if(params != null && params.length == 1){
    		
    		if(params[0] != null && params[0] instanceof LuaTable){
    			LuaTable callbackTable = (LuaTable) params[0];
    			onlineCallback = callbackTable.getTable("onlinenotification");
    			offlineCallback = callbackTable.getTable("offlinenotification");
    			// An entry that is not a function is kept as null, so notifications wait for a
    			// later setCallbacks instead of going to it.
    			if(!(onlineCallback instanceof Function)){
    				onlineCallback = null;
    			}
    			if(!(offlineCallback instanceof Function)){
    				offlineCallback = null;
    			}
    			// Both entries must be functions, or 1401 is returned. Either way the fields have
    			// already been overwritten, so a bad table clears previously set callbacks.
    			if(!(onlineCallback instanceof Function && offlineCallback instanceof Function)){
    				ret = 1401;
    			} else if(pendingCallbackRegistration && offlineCallback != null){
    				// Deliver the notification that arrived before the callbacks were set
    				sendCallback(pendingCallbackTable, offlineCallback);
    				pendingCallbackRegistration = false;
    			}
    		}else{
    			ret = 1401;
    		}
    	}else{
    		ret = 1400;
    	}
    	
    	return ret;
    }
    
    /**
     * Invoke the online notification callback.
     * @params table - The Lua table containing the initial values specified for the notification.
     */
    public static void invokeOnlineCallback(LuaTable table) {
    	sendCallback(table, onlineCallback);
    }
    
    /**
     * Dispatch or queue the callback. If the offline callback had already been set, then
     * it gets issued immediately, or else gets queued.
     * 
     * Side effect - Queued notifications are delivered to the offline callback once it is set.
     * 
     * @param table - The notification table containing details of the notification triggered.
     */
    public static void dispatchOrDeferCallback(LuaTable table){
        // Read once so the null check and the dispatch see the same callback.
        Object callback = offlineCallback;
        
        if(callback!=null){
            sendCallback(table, callback);
            pendingCallbackRegistration = false;
        } else {
            // Only one table is held. A second notification that arrives before callbacks are set
            // replaces the first.
            pendingCallbackTable = table;
            pendingCallbackRegistration = true;
        }
    }
    
	/**
	 * Sends/invokes the callback with the given notification table on the main handler
	 * 
	 * @param table
	 * @param callback
	 */
	private static void sendCallback(LuaTable table, Object callback){

		// Remove the delivered notification from the store
		if(table.getTable("notificationId") != LuaNil.nil){
		
			String notificationId = (String)table.getTable("notificationId");
			LocalNotificationStore store = new LocalNotificationStore();
			store.deleteNotification(notificationId);
			store.close();
		}
		
		// Call the function
        if(callback!=null){
			Message msgToSend = Message.obtain();
			// The main handler treats message 7 as a callback call. key0 carries the notification
			// table and key1 the optional actionId.
			msgToSend.what = 7;
			msgToSend.obj = callback;
			Bundle data = new Bundle(1);
			data.putSerializable("key0", table);
			if(table.getTable("actionId") != LuaNil.nil){
				data.putSerializable("key1", (String)table.getTable("actionId"));
			}
			msgToSend.setData(data);
			// Posting to the main handler runs the callback on the UI thread, whatever thread the
			// trigger arrived on.
			KonyMain.getMainHandler().sendMessage(msgToSend);
        }else{
            KonyApplication.getLogger().log(0, "KonyLocalNotificationManager", "LocalNotification callback not set");
        }
		
	}
    
}
