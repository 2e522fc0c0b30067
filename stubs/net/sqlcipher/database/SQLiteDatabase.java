package net.sqlcipher.database;

import android.content.Context;

import net.sqlcipher.AbstractWindowedCursor;
import net.sqlcipher.Cursor;

/**
 * Stand-in for SQLCipher's database. The served SQLCipher package holds only Android-native
 * libraries, which cannot load on the JVM, so this hands the SQL on to Android's SQLite and turns
 * its errors into SQLCipher's. The password is accepted and not applied: the file is not
 * encrypted. The hook's preKey and postKey run around opening, as SQLCipher runs them around
 * keying.
 */
public class SQLiteDatabase {
	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
	private final android.database.sqlite.SQLiteDatabase database;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
		this.database = database;
	}

	/** Nothing to load: Android's SQLite is already there. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String password, Object factory, int flags, SQLiteDatabaseHook hook) {
		try {
			SQLiteDatabase opened = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
			// A null hook throws NullPointerException here, unlike SQLCipher, which skips it.
			hook.preKey(opened);
			hook.postKey(opened);
			return opened;
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public static SQLiteDatabase openOrCreateDatabase(String path, String password, Object factory, SQLiteDatabaseHook hook) {
		return openDatabase(path, password, factory, OPEN_READWRITE | android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY, hook);
	}

	public void rawExecSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql, Object[] args) {
		try {
			database.execSQL(sql, args);
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public Cursor rawQuery(String sql, String[] args) {
		try {
			return new AbstractWindowedCursor(database.rawQuery(sql, args));
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public SQLiteStatement compileStatement(String sql) {
		try {
			return new SQLiteStatement(database.compileStatement(sql));
		} catch (android.database.SQLException e) {
			throw new SQLiteException(e.getMessage());
		}
	}

	public void beginTransaction() {
		database.beginTransaction();
	}

	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}

	public void endTransaction() {
		database.endTransaction();
	}

	public int getVersion() {
		return database.getVersion();
	}

	public void close() {
		database.close();
	}
}
