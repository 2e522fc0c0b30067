/*
 * Keeps scheduled local notifications in a private SQLite database, one row per notification id in
 * the LOCALNOTIFICATIONS table. The constructor opens the database once, and every method works on
 * that shared handle, returning early when it is null. The save and the two listing methods each
 * create the table if it is absent, but with differing column sets. So saveNotification adds the
 * four settings columns when they are missing, and getNotification looks them up by name. Saves
 * replace any row with the same id, and reads turn the stored alarm time into text using the row's
 * own date pattern.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * LocalNotificationStore class used for storing Local notifications.
 */
public final class LocalNotificationStore {
    /**
     * Shared handle for all methods. It stays null if opening failed and is set back to null by
     * close, after which every public method returns early.
     */
    private SQLiteDatabase database = null;
    /**
     * Log tag used by saveNotification and getNotifications.
     */
    private static String TAG = "KonyLocalNotificationDB";

    public LocalNotificationStore() {
        try {
            // An SQLException here is swallowed, leaving database null so that the store does
            // nothing.
            database = KonyMain.getAppContext().openOrCreateDatabase(
                    "konynotification.db", Context.MODE_PRIVATE, null);
        } catch (SQLException e1) {
        }
    }

    /******************************
     * Function to save notification Data into DB
     ********************************/

    public final void saveNotification(Object notificationId, Object message,
            Object title, Object categoryId, long timeStamp, Object format,
            int alarmId, Object nPriority, Object nVisibility,
            Object backgroundColor, Object notificationVibration) {
        if (database == null) {
            return;
        }
        try {
            //Creating table to store Local Notifications and columns to store data			
           SQLiteInstrumentation.execSQL(database,"CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, PRIORITY VARCHAR, VISIBILITY VARCHAR, BACKGROUND_COLOR VARCHAR, VIBRATE VARCHAR);");
            // Checking if notifications table has information of notification settings.
            Cursor isPriorElementCursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM LOCALNOTIFICATIONS", null);
           // getColumnIndex returns -1 when the table was made by the shorter CREATE in
           // getNotifications or getNotificationIds, since CREATE IF NOT EXISTS above never alters
           // an existing table.
           int nPrioirtyC  = isPriorElementCursor.getColumnIndex("PRIORITY");
           isPriorElementCursor.close();
           
           //if Notification table does not have notification settings
           if (nPrioirtyC < 0){
        	   // All four settings columns are added together, so checking PRIORITY alone stands
        	   // for the set. On a table from getNotifications they land after
        	   // REPEATINTERVALDURATION.
        	   SQLiteInstrumentation.execSQL(database,"ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN PRIORITY VARCHAR null");
        	   SQLiteInstrumentation.execSQL(database,"ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VISIBILITY VARCHAR null");
        	   SQLiteInstrumentation.execSQL(database,"ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN BACKGROUND_COLOR VARCHAR null");
        	   SQLiteInstrumentation.execSQL(database,"ALTER TABLE LOCALNOTIFICATIONS ADD COLUMN VIBRATE VARCHAR null");	
           }	
            			
			// The id must be a String because it is cast for the query bindings. Another type
			// throws ClassCastException, which is not an SQLException and so is not caught below.
			String[] selectionArgs = { (String) notificationId };

			Cursor cur = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", selectionArgs);
            // NOTIFICATIONID is the primary key, so an existing row is deleted first. Saving the
            // same id twice replaces the earlier notification instead of failing the insert.
            if(cur.getCount() > 0) {
                Object[] deleteArgs = new Object[] {notificationId};
                SQLiteInstrumentation.execSQL(database, "DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", deleteArgs);
            }
            cur.close();

			//Inserting data into LOCALNOTIFICATIONS table.
            Object[] args = new Object[] { notificationId, message,
                    title, categoryId, timeStamp, format, alarmId,
                    nPriority, nVisibility, backgroundColor ,
                    notificationVibration};
            // Bind order matches the column list. timeStamp goes into ALARMTIME and is later read
            // back as milliseconds for a Date.
            SQLiteInstrumentation.execSQL(database, "INSERT INTO LOCALNOTIFICATIONS(NOTIFICATIONID, MESSAGE, TITLE, CATEGORYID, ALARMTIME, FORMAT, ALARMID , PRIORITY , VISIBILITY , BACKGROUND_COLOR , VIBRATE) VALUES (?,?,?,?,?,?,?,?,?,?,?);", args);
            
        } catch (SQLException e) {
            // The error reaches the caller, so no alarm is set for a notification that was not
            // stored.
            KonyApplication.getLogger().log(0, TAG, "Exception while saving Notification to DB : " + e.toString());
            // Closing sets database to null, so this instance stops working until a new store is
            // constructed.
            close();
            throw e;
        }
    }

    /*******************************************
     * This method will get all stored Local Notifications in the device.
     ********************************************/
    public final LuaTable getNotifications() {
        if (database == null) {
            return null;
        }
        // Stays null when the table is empty or reading fails; otherwise it becomes a list with
        // one entry per row.
        LuaTable table = null;
        Cursor dataCursor = null;
        try {      	
            // This schema has REPEATINTERVALDURATION but no settings columns. Its first six column
            // positions match the other CREATE statements, so the positional getters below work
            // with a table made by any of them.
            SQLiteInstrumentation.execSQL(database,"CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER, REPEATINTERVALDURATION INTEGER);");
            dataCursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM LOCALNOTIFICATIONS", null);			
            if (dataCursor.getCount() > 0) {
                table = new LuaTable();
                while (dataCursor.moveToNext()) {
                    LuaTable data = new LuaTable();
                    
                    //Retriving all the stored attributes of a notification.
                    data.setTable("id", (Object) dataCursor.getString(0));
                    LuaTable dateTime = new LuaTable();
                    // ALARMTIME holds epoch milliseconds; for example, 60000 is one minute after
                    // the epoch.
                    long time = dataCursor.getLong(4);

                    Date mydate = new Date(time);
                    // The date pattern comes from each row's FORMAT column, so rows saved with
                    // different formats render differently.
                    // A notification created without a dateTime has no pattern and renders
                    // with the default one.
                    SimpleDateFormat formatter = dataCursor.isNull(5) ? new SimpleDateFormat()
                            : new SimpleDateFormat(dataCursor.getString(5));

                    String dateString = formatter.format(mydate);
                    dateTime.setTable("date", (Object) dateString);
					// The raw pattern is returned alongside the formatted date and is null when
					// the row had none.
					dateTime.setTable("format", (Object) dataCursor.getString(5));
                    data.setTable("dateTime", (Object) dateTime);
                    data.setTable("message", (Object) dataCursor.getString(1));
                    data.setTable("title", (Object) dataCursor.getString(2));
                    data.setTable("categoryId", (Object) dataCursor.getString(3));                                       
                    // Entries are appended in cursor order, which the query does not fix with an
                    // ORDER BY.
                    table.add(data);
                }
            }
        } catch (SQLException e) {
            KonyApplication.getLogger()
                    .log(0,
                            TAG,
                            "Exception while reading Notifications from DB : "
                                    + e.toString());
        } finally {
            if (dataCursor != null) {
                // Closed in finally so the cursor is released even when reading fails.
                dataCursor.close();
            }
        }
        return table;
    }

    /*****************************************
     * Method returns all the notification Ids from DB.
     ******************************************/

    public final String[] getNotificationIds() {
        if (database == null) {
            return null;
        }
        // Stays null when the table has no rows, so callers cannot tell an empty store from an
        // error.
        String[] notificationIds = null;
        try {
            //Table creation if does not exists
            SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS LOCALNOTIFICATIONS(NOTIFICATIONID VARCHAR PRIMARY KEY, MESSAGE VARCHAR, TITLE VARCHAR, CATEGORYID VARCHAR, ALARMTIME INTEGER, FORMAT VARCHAR, ALARMID INTEGER);");
            
			Cursor getPreviousIdsCursor = SQLiteInstrumentation.rawQuery(database, "SELECT NOTIFICATIONID FROM LOCALNOTIFICATIONS", null);
			if (getPreviousIdsCursor.getCount() > 0) {
				// The array is sized from the row count, so for three rows indices 0 to 2 are
				// filled in cursor order.
				notificationIds = new String[getPreviousIdsCursor.getCount()];
				int i = 0;
				while (getPreviousIdsCursor.moveToNext()) {
					notificationIds[i] = getPreviousIdsCursor.getString(0);
					i++;
				}				
			}
			getPreviousIdsCursor.close();
        } catch (SQLException e) {
            // Errors are not logged; the caller sees only null.
            notificationIds = null;
        }
        return notificationIds;
    }

    /*****************************************
     * Method used get local notification attributes from DB for the 
     * given notification Id to display alert to user
     ******************************************/
    public final String[] getNotification(String notificationId) {
        if (database == null) {
            return null;
        }
        String[] notificationData = null;
        try {
            //Getting data matching with notification Id
            String[] selectionArgs = { notificationId };
            // There is no CREATE here, so if the table does not exist yet the query throws an
            // SQLiteException, a subclass of SQLException, and the method returns null.
            Cursor cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;", selectionArgs);
            if (cursor.getCount() > 0) {
				if (cursor.moveToNext()){
					// Reading notification settings if available
					int nPrioirtyC	= cursor.getColumnIndex("PRIORITY");
					// getColumnIndex gives -1 for a missing column, and PRIORITY can never be at 0
					// because NOTIFICATIONID is first, so a value above 0 means the settings
					// columns exist.
					if (nPrioirtyC > 0 ){
						// Layout: message, title, categoryId, formatted date, pattern and alarm id
						// at 0 to 5, then priority, visibility, background color and vibrate at 6
						// to 9.
						notificationData = new String[10];
					}else{
						notificationData = new String[6];
					}
					
					notificationData[0] = cursor.getString(1);
					notificationData[1] = cursor.getString(2);
					notificationData[2] = cursor.getString(3);
					// Index 3 is left for the formatted date, filled once the pattern at index 4
					// is known.
					long time = cursor.getLong(4);
					notificationData[4] = cursor.getString(5);
					// The alarm id is returned as text; for example, 42 becomes "42".
					notificationData[5] = String.valueOf(cursor.getInt(6));
					
					// The settings columns are found by name, since a table first created by
					// getNotifications has another column before them.
					if ((nPrioirtyC) > 0 ) {					
						notificationData[6] = cursor.getString(nPrioirtyC);
						notificationData[7] = cursor.getString(cursor.getColumnIndex("VISIBILITY"));
						notificationData[8] = cursor.getString(cursor.getColumnIndex("BACKGROUND_COLOR"));
						notificationData[9] = cursor.getString(cursor.getColumnIndex("VIBRATE"));
					}
					Date mydate = new Date(time);
					// Same fallback as getNotifications: a null pattern uses the default
					// SimpleDateFormat.
					SimpleDateFormat formatter = notificationData[4] == null ? new SimpleDateFormat() : new SimpleDateFormat(notificationData[4]);
					String dateString = formatter.format(mydate);
					notificationData[3] = dateString;
				}
            }
            cursor.close();
        } catch (SQLException e) {
            notificationData = null;
        }
        return notificationData;
    }

    /*****************************************
     * Method used for deleting notification attributes in DB for the 
     * given notification Id
     ******************************************/

    public final void deleteNotification(String notificationId) {
        if (database == null) {
            return;
        }
        try {
            // Deleting an id that has no row changes nothing. SQL errors are swallowed, so the
            // caller gets no signal of failure.
            Object[] args = new Object[] { notificationId };
            SQLiteInstrumentation.execSQL(
                    database,
                    "DELETE FROM LOCALNOTIFICATIONS WHERE NOTIFICATIONID = ?;",
                    args);
        } catch (SQLException e) {

        }
    }

    /***********************************
     * Close the opened DB
     *******************************/
    public final void close() {
        if (database != null) {
            database.close();
            // Nulling the field makes a second close do nothing and turns later calls into early
            // returns.
            database = null;
        }
    }
}
