package net.sqlcipher;

import net.sqlcipher.database.SQLiteStatement;

/** Stand-in for SQLCipher's database utilities (see database/SQLiteDatabase for why). */
public final class DatabaseUtils {
	public static void bindObjectToProgram(SQLiteStatement statement, int index, Object value) {
		android.database.DatabaseUtils.bindObjectToProgram(statement.statement, index, value);
	}
}
