package net.sqlcipher.database;

/** Stand-in for SQLCipher's hook around keying a database (see SQLiteDatabase for why). */
public interface SQLiteDatabaseHook {
	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
