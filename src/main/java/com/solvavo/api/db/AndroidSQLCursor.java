/*
 * Wraps an Android Cursor behind IKonySQLCursor, passing navigation, metadata and most reads
 * straight through to it. At construction it records whether the cursor is an
 * AbstractWindowedCursor. The is* type checks rely on that subtype. getFloat and getLong turn
 * column values into a Double where the text parses, and otherwise leave a String.
 */
package com.solvavo.api.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

final public class AndroidSQLCursor implements IKonySQLCursor{
	private Cursor cursor = null;
	/**
	 * Set once in the constructor and false for any cursor that is not an AbstractWindowedCursor.
	 */
	private boolean windowed = true;
	public AndroidSQLCursor(Cursor c){
		cursor = c;
		if(!(cursor instanceof  AbstractWindowedCursor)){
			windowed = false;
		}
	}
	public final void close() {
		cursor.close();
	}
	public final boolean moveToFirst() {
		return cursor.moveToFirst();
	}
	public final boolean moveToNext() {
		return cursor.moveToNext();
	}
	public final int getColumnCount() {
		return cursor.getColumnCount();
	}
	public final int getCount() {
		return cursor.getCount();
	}
	public final String getColumnName(int iColumnIndex){
		return cursor.getColumnName(iColumnIndex);
	}
	/**
	 * Each is* check casts to AbstractWindowedCursor, so callers need
	 * isInstanceOfAbstractWindowedCursor to be true first, or the cast throws ClassCastException.
	 */
	public final boolean isString(int iColumnIndex){
		return ((AbstractWindowedCursor)cursor).isString(iColumnIndex);
	}
	public final String getString(int iColumnIndex){
		return cursor.getString(iColumnIndex);
	}
	
	public final boolean isFloat(int iColumnIndex){
		return ((AbstractWindowedCursor)cursor).isFloat(iColumnIndex);
	}
	/**
	 * Tries a numeric read first; if that throws, it reads text instead. For example "3.5" becomes
	 * 3.5 and "abc" stays a String.
	 */
	public final Object getFloat(int iColumnIndex){
		Object ffVal = null;
		try {
			double dValue = cursor.getDouble(iColumnIndex);
			ffVal = new Double(dValue);
		}catch(Exception e) {
			String stringVal = cursor.getString(iColumnIndex);
			ffVal = stringVal;
			
			try {
				double doubleVal = Double.parseDouble(stringVal);
				ffVal = doubleVal;
			}catch(Exception ex) {
				
			}
		}
		
		return ffVal;
	}
	public final boolean isLong(int iColumnIndex){
		return ((AbstractWindowedCursor)cursor).isLong(iColumnIndex);		
	}
	/**
	 * Despite the name, this reads text and parses it as a double, so "42" yields 42.0, not a
	 * Long. Non-numeric text stays a String, and a null value stays null because the parse failure
	 * is swallowed.
	 */
	public final Object getLong(int iColumnIndex){
		Object lVal = null;
		String strVal = cursor.getString(iColumnIndex);
		lVal = strVal;
		
		try {
			double doubleVal = Double.parseDouble(strVal);
			lVal = doubleVal;
		}catch(Exception ex) {
			
		}
		
		return lVal;
	}
	public final boolean isBlob(int iColumnIndex){
		return ((AbstractWindowedCursor)cursor).isBlob(iColumnIndex);
	}
	public final Object getBlob(int iColumnIndex){
		return cursor.getBlob(iColumnIndex);
	}
	public final boolean isNull(int iColumnIndex){
		return ((AbstractWindowedCursor)cursor).isNull(iColumnIndex);
	}
	public final int getColumnIndex(String stringVal) {
		return cursor.getColumnIndex(stringVal);
	}

	public final boolean isInstanceOfAbstractWindowedCursor(){
		return windowed;
	}
}
