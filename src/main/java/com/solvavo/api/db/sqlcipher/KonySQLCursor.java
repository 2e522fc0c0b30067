/*
 * Adapts a SQLCipher cursor to IKonySQLCursor: most calls pass straight through, the type checks
 * cast the wrapped cursor to AbstractWindowedCursor, and the numeric getters read the column as
 * text and convert it.
 */
package com.solvavo.api.db.sqlcipher;

import com.solvavo.api.db.IKonySQLCursor;

import net.sqlcipher.AbstractWindowedCursor;
import net.sqlcipher.Cursor;

public class KonySQLCursor
	implements IKonySQLCursor {
	
	private Cursor cursor;
	/**
	 * Set once by the constructor, so callers can check it before using the is* methods, which
	 * need that cursor type.
	 */
	boolean bIsInstanceOfAbstractWindowedCursor=true;
	
	public KonySQLCursor(Cursor cursor) {
		this.cursor=cursor;
		if(!(cursor instanceof AbstractWindowedCursor))
		{
			bIsInstanceOfAbstractWindowedCursor=false;
		}
	}

	@Override
	public boolean moveToNext()
	{
		return cursor.moveToNext();
	}

	@Override
	public int getColumnCount() {
		return cursor.getColumnCount();
	}

	@Override
	public Object getFloat(int columnIndex) {
		// Reads the column as text and tries Double.parseDouble, so "1.5" yields the Double 1.5;
		// if parsing throws, the value is returned as read, either the raw string or null when
		// getString gave null.
		Object value;
		value=cursor.getString(columnIndex);
		try {
			value=Double.parseDouble((String)value);
		} catch(Exception e)
		{
		}
		return value;
	}

	@Override
	public Object getLong(int columnIndex) {
		// Same conversion as getFloat, so a whole number also comes back as a Double: "42" yields
		// 42.0.
		Object value;
		value=cursor.getString(columnIndex);
		try {
			value=Double.parseDouble((String)value);
		} catch(Exception e)
		{
		}
		return value;
	}

	@Override
	public String getString(int columnIndex) {
		return cursor.getString(columnIndex);
	}

	@Override
	public boolean isFloat(int columnIndex) {
		// Throws ClassCastException when the wrapped cursor is not an AbstractWindowedCursor; the
		// same holds for the other is* checks.
		return ((AbstractWindowedCursor)cursor).isFloat(columnIndex);
	}

	@Override
	public boolean isLong(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isLong(columnIndex);
	}

	@Override
	public boolean isNull(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isNull(columnIndex);
	}

	@Override
	public boolean isString(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isString(columnIndex);
	}

	@Override
	public void close() {
		cursor.close();
	}

	@Override
	public int getCount() {
		return cursor.getCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		return cursor.getColumnName(columnIndex);
	}

	@Override
	public int getColumnIndex(String columnName) {
		return cursor.getColumnIndex(columnName);
	}

	@Override
	public Object getBlob(int columnIndex) {
		return cursor.getBlob(columnIndex);
	}

	@Override
	public boolean isBlob(int columnIndex) {
		return ((AbstractWindowedCursor)cursor).isBlob(columnIndex);
	}

	@Override
	public boolean moveToFirst() {
		return cursor.moveToFirst();
	}

	@Override
	public boolean isInstanceOfAbstractWindowedCursor() {
		return bIsInstanceOfAbstractWindowedCursor;
	}	
}
