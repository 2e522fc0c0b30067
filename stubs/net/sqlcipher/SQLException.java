package net.sqlcipher;

/** Stand-in for SQLCipher's SQL error (see database/SQLiteDatabase for why). */
public class SQLException extends RuntimeException {
	public SQLException(String message) {
		super(message);
	}
}
