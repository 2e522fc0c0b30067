/*
 * A database handle that scripts open, run SQL and queries on, and group into transactions. The
 * open methods return a handle, rawQuery returns a cursor and compileStatement returns a reusable
 * statement.
 */
package com.solvavo.api.db;

/**
 * A database that scripts open and run SQL on.
 */
public interface IKonySQLDatabase {
	IKonySQLDatabase openDatabase(String path, String password, boolean readOnly);
	IKonySQLDatabase openOrCreateDatabase(String path, String password);
	void execSQL(String sql);
	void execSQL(String sql, Object[] bindArgs);
	IKonySQLCursor rawQuery(String sql, String[] selectionArgs);
	IKonySQLStatement compileStatement(String sql);
	void beginTransaction();
	void setTransactionSuccessful();
	void endTransaction();
	int getVersion();
	int getLastChangeCount();
	void close();
}
