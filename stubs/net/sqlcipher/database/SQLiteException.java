package net.sqlcipher.database;

import net.sqlcipher.SQLException;

/** Stand-in for SQLCipher's SQLite error (see SQLiteDatabase for why). */
public class SQLiteException extends SQLException {
	public SQLiteException(String message) {
		super(message);
	}
}
