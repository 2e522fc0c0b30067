/*
 * Query rows are walked with moveToFirst, then moveToNext. Each column is checked with its is-type
 * method before the matching getter is called. Float, long and blob values come back as Object.
 */
package com.solvavo.api.db;

/**
 * The rows of a query, read column by column with their types.
 */
public interface IKonySQLCursor {
	void close();
	boolean moveToFirst();
	boolean moveToNext();
	int getColumnCount();
	int getCount();
	String getColumnName(int columnIndex);
	int getColumnIndex(String columnName);
	boolean isString(int columnIndex);
	String getString(int columnIndex);
	boolean isFloat(int columnIndex);
	Object getFloat(int columnIndex);
	boolean isLong(int columnIndex);
	Object getLong(int columnIndex);
	boolean isBlob(int columnIndex);
	Object getBlob(int columnIndex);
	boolean isNull(int columnIndex);
	boolean isInstanceOfAbstractWindowedCursor();
}
