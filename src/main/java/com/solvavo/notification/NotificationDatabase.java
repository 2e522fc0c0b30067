/*
 * Stores notification actions, categories, registered categories and per-category properties in a
 * private SQLite database and reads them back. The constructor opens the database once; each save
 * method creates its own table on first use, and the getters query the tables those save methods
 * build. Callers create an instance, make their calls, then call close, after which every method
 * does nothing because the reference is null. SQL errors are swallowed: save methods return
 * silently, and getters return whatever they had built before the failure.
 */
package com.solvavo.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyMain;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;

/**
 * This database is a wrapper around the SQLite database. The implementation
 * details are limited to this file and the public methods provide access to
 * the implementation details.
 *
 */
public final class NotificationDatabase {

	/**
	 * Reference to the database
	 */
	private SQLiteDatabase database = null;

	/**
	 * Opens or creates the database file in app-private mode through the application context from
	 * KonyMain. On SQLException the field stays null, and every other method checks it first, so a
	 * failed open turns saves into no-ops and makes getters return null.
	 */
	public  NotificationDatabase(){
		try {
			database = KonyMain.getAppContext().openOrCreateDatabase("konynotification.db",
											Context.MODE_PRIVATE,
											null);
		} catch (SQLException e) {
			return;
		}
	}

	/**
	 * @param actionId
	 * @param label
	 * @param image
	 * @param visibleOn
	 */
	public final void saveAction(Object actionId, Object label, Object image, Double visibleOn) {

		// Works as replace-by-id: the existing row with this ACTIONID is deleted before the
		// insert, because ACTIONID is a primary key and a second insert for the same id would be
		// rejected.
		if(database != null){
			try{
				// Create table if necessary
				if(!(database instanceof SQLiteDatabase)) {
					// The field is typed SQLiteDatabase, so the instanceof test is true for any
					// non-null reference; inside this null guard the plain branch is skipped and
					// each call goes through SQLiteInstrumentation instead.
					database.execSQL("CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);");
				} else {
					SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS ACTIONS(ACTIONID VARCHAR PRIMARY KEY, LABEL VARCHAR,IMAGE VARCHAR, VISIBLEON INTEGER);");
				}
				// Look for existing record and execute the query
				Cursor cursor = null;
				if(!(database instanceof SQLiteDatabase)) {
					cursor = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]{(String)actionId});
				} else {
					cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]{(String)actionId});
				}
				// The delete runs only when a row already exists; an empty cursor means this
				// insert is the first row for the id.
				if(cursor != null && cursor.getCount() > 0){
					if(!(database instanceof SQLiteDatabase)) {
						database.execSQL("DELETE FROM ACTIONS WHERE ACTIONID = ?;",
								new Object[]{actionId});
					} else {
						SQLiteInstrumentation.execSQL(database, "DELETE FROM ACTIONS WHERE ACTIONID = ?;",
								new Object[]{actionId});
					}
				}
				if(cursor != null){
					cursor.close();
				}

				if(!(database instanceof SQLiteDatabase)) {
					database.execSQL("INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);",
							new Object[]{actionId, label, image, visibleOn});
				} else {
					SQLiteInstrumentation.execSQL(database, "INSERT INTO ACTIONS(ACTIONID, LABEL, IMAGE, VISIBLEON) VALUES (?,?,?,?);",
							new Object[]{actionId, label, image, visibleOn});
				}
			}catch (SQLException e) {
				return;
			}
		}

	}

	/**
	 * @param categoryId
	 * @param registeredActions
	 */
	public final void saveCategory(Object categoryId, String registeredActions) {

		if(database != null){
			try{
				// Create table if necessary
				if(!(database instanceof SQLiteDatabase)) {
					// CATEGORIES has no primary key, so the delete before the insert is what keeps
					// one row per category; getCategoryActions reads only the first matching row.
					database.execSQL("CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
				} else {
					SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS CATEGORIES(CATEGORYID VARCHAR, ACTIONIDS VARCHAR);");
				}
				// Look for existing record and execute the query
				Cursor cursor = null;
				if(!(database instanceof SQLiteDatabase)) {
					cursor = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]{(String)categoryId});
				} else {
					cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]{(String)categoryId});
				}
				if(cursor != null && cursor.getCount() > 0){
					if(!(database instanceof SQLiteDatabase)) {
						database.execSQL("DELETE FROM CATEGORIES WHERE CATEGORYID = ?;",
								new Object[]{categoryId});
					} else {
						SQLiteInstrumentation.execSQL(database, "DELETE FROM CATEGORIES WHERE CATEGORYID = ?;",
								new Object[]{categoryId});
					}
				}
				if(cursor != null){
					cursor.close();
				}
				// registeredActions is stored as a single string, which getCategoryActions splits
				// on ':' to recover the action ids.
				if(!(database instanceof SQLiteDatabase)) {
					database.execSQL("INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);",
							new Object[]{categoryId, registeredActions});
				} else {
					SQLiteInstrumentation.execSQL(database, "INSERT INTO CATEGORIES (CATEGORYID, ACTIONIDS) VALUES (?,?);",
							new Object[]{categoryId, registeredActions});
				}
			}catch (SQLException e) {
				return;
			}
		}
	}

	/**
	 * @param categoryId
	 */
	public final void registerCategory(Object categoryId) {

		if(database != null){
			try{
				// Create table if necessary
				if(!(database instanceof SQLiteDatabase)) {
					database.execSQL("CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");
				} else {
					SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS REGISTERS(CATEGORYID VARCHAR PRIMARY KEY);");
				}
				// Look for existing record and execute the query
				Cursor cursor = null;
				if(!(database instanceof SQLiteDatabase)) {
					cursor = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]{(String)categoryId});
				} else {
					cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]{(String)categoryId});
				}
				// Insert-if-absent: a category already in REGISTERS is left as it is, so
				// registering it again never hits the primary key.
				if(cursor == null || cursor.getCount() == 0){
					if(!(database instanceof SQLiteDatabase)) {
						database.execSQL("INSERT INTO REGISTERS (CATEGORYID) VALUES (?);",
								new Object[]{categoryId});
					} else {
						SQLiteInstrumentation.execSQL(database, "INSERT INTO REGISTERS (CATEGORYID) VALUES (?);",
								new Object[]{categoryId});
					}
				}
				if(cursor != null){
					cursor.close();
				}

			}catch (SQLException e) {
				return;
			}
		}
	}

	/**
	 * @param properties
	 * @param categoryId
	 */
	public final void saveProperties(Hashtable<String, Object> properties, Object categoryId) {

		if(database != null){
			Object callbackValue;
			// Each key in the hashtable becomes one row keyed by the (CATEGORYID, KEY) pair; an
			// existing pair is deleted and reinserted, so this overwrites individual properties
			// and keeps stored keys that are absent from this call.
			Set<String> keySet = properties.keySet();

			try{
				// Create table if necessary
				if(!(database instanceof SQLiteDatabase)) {
					database.execSQL("CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,PRIMARY KEY(CATEGORYID, KEY));");
				} else {
					SQLiteInstrumentation.execSQL(database, "CREATE TABLE IF NOT EXISTS PROPERTIES(CATEGORYID VARCHAR, KEY VARCHAR, VALUE VARCHAR,PRIMARY KEY(CATEGORYID, KEY));");
				}

				// Iterate through the values and update it
				Cursor cursor = null;
				for (String key:keySet) {
					callbackValue = properties.get(key);
					if(!(database instanceof SQLiteDatabase)) {
						cursor = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new String[]{(String)categoryId, key});
					} else {
						cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new String[]{(String)categoryId, key});
					}
					if(cursor.getCount() > 0){
						// If it exists, then we delete it...
						if(!(database instanceof SQLiteDatabase)) {
							database.execSQL("DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new Object[]{categoryId, key});
						} else {
							SQLiteInstrumentation.execSQL(database, "DELETE FROM PROPERTIES WHERE CATEGORYID = ? AND KEY = ?;", new Object[]{categoryId, key});
						}
					}
					cursor.close();
					// Execute the save operation
					if(!(database instanceof SQLiteDatabase)) {
						database.execSQL("INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);",
								new Object[]{categoryId, key, callbackValue});
					} else {
						SQLiteInstrumentation.execSQL(database, "INSERT INTO PROPERTIES (CATEGORYID, KEY, VALUE) VALUES (?,?,?);",
								new Object[]{categoryId, key, callbackValue});
					}
				}
			}catch (SQLException e) {
				// Nothing wraps the loop in a transaction, so an SQLException keeps the keys saved
				// before the failing one and skips the rest.
				return;
			}
		}
	}

	/**
	 * @param category
	 * @return the action ids of a registered category, or null
	 */
	public final String[] getCategoryActions(String category) {

		String[] actions = null;

		if(database != null){
			try{
				// Look for existing record and execute the query
				Cursor cursor = null;
				if(!(database instanceof SQLiteDatabase)) {
					cursor = database.rawQuery("SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]{category});
				} else {
					cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM REGISTERS WHERE CATEGORYID = ?;", new String[]{category});
				}
				// Actions are returned only for a category present in REGISTERS; a category saved
				// with saveCategory but never registered yields null. If REGISTERS was never
				// created, the query throws SQLException and null is returned.
				if(cursor.getCount() > 0){
					cursor.close();
					if(!(database instanceof SQLiteDatabase)) {
						cursor = database.rawQuery("SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]{category});
					} else {
						cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM CATEGORIES WHERE CATEGORYID = ?;", new String[]{category});
					}

					if(cursor.moveToNext()){
						String strActions = cursor.getString(1);
						// For example, a stored ACTIONIDS value of "reply:dismiss" gives {"reply",
						// "dismiss"}.
						actions = strActions.split(":");
					}
				}
				cursor.close();
			}catch (SQLException e) {
				return actions;
			}
		}
		return actions;
	}

	/**
	 * @param action
	 * @return label, image and visibleOn of the action
	 */
	public final String[] getAction(String action) {

		String[] values = null;

		if(database != null){
			try{
				// The array is allocated before the query, so an unknown action or a failed query
				// returns three nulls rather than null; null comes back only when the database is
				// not open.
				values = new String[3];
				Cursor cursor = null;
				if(!(database instanceof SQLiteDatabase)) {
					cursor = database.rawQuery("SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]{action});
				} else {
					cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM ACTIONS WHERE ACTIONID = ?;", new String[]{action});
				}
				if(cursor.getCount() > 0){
					if(cursor.moveToNext()){
						// SELECT * follows the CREATE TABLE column order ACTIONID, LABEL, IMAGE,
						// VISIBLEON, so columns 1 to 3 give the label, the image and visibleOn as
						// a decimal string.
						values[0] = cursor.getString(1);
						values[1] = cursor.getString(2);
						values[2] = String.valueOf(cursor.getInt(3));
					}
				}
				cursor.close();
			}catch (SQLException e) {
				return values;
			}
		}
		return values;
	}

	/**
	 * @param categoryId
	 * @return the stored properties of the category
	 */
	public final HashMap<String,Object> getProperties(String categoryId) {

		HashMap<String,Object> properties = null;

		if(database != null){
			// The map is created before the query, so a category without properties, or a failed
			// query, yields an empty map; null means the database is not open.
			properties = new HashMap<String, Object>();
			try{
				// Get the value for the property
				Cursor cursor = null;
				if(!(database instanceof SQLiteDatabase)) {
					cursor = database.rawQuery("SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;", new String[]{categoryId});
				} else {
					cursor = SQLiteInstrumentation.rawQuery(database, "SELECT * FROM PROPERTIES WHERE CATEGORYID = ?;", new String[]{categoryId});
				}
				if(cursor.getCount() > 0){
					while(cursor.moveToNext()){
						// Columns 1 and 2 are KEY and VALUE; each value is read back as a string,
						// whatever type saveProperties stored.
						properties.put(cursor.getString(1),cursor.getString(2));
					}
				}
				cursor.close();
			}catch (SQLException e) {
				return properties;
			}
		}
		return properties;
	}

	public final void close() {
		if(database != null){
			database.close();
			// Clearing the field makes later calls on this instance no-ops instead of working on a
			// closed database.
			database = null;
		}
	}
}
