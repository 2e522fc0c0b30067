package net.sqlcipher.database;

/** Stand-in for SQLCipher's compiled statement (see SQLiteDatabase for why). */
public class SQLiteStatement {
	/**
	 * Public wrapped Android statement, unlike SQLCipher's class, which exposes none.
	 */
	public final android.database.sqlite.SQLiteStatement statement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.statement = statement;
	}

	public long executeInsert() {
		try {
			return statement.executeInsert();
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public int executeUpdateDelete() {
		try {
			return statement.executeUpdateDelete();
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage());
		}
	}
}
