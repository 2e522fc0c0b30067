package net.sqlcipher;

import android.database.CursorWrapper;

/**
 * Stand-in for SQLCipher's windowed cursor (see database/SQLiteDatabase for why): an Android
 * SQLite cursor whose column type checks read the type of the current row's value.
 */
public class AbstractWindowedCursor extends CursorWrapper implements Cursor {
	public AbstractWindowedCursor(android.database.Cursor cursor) {
		super(cursor);
	}

	public boolean isBlob(int column) {
		return getType(column) == FIELD_TYPE_BLOB;
	}

	public boolean isString(int column) {
		return getType(column) == FIELD_TYPE_STRING;
	}

	public boolean isLong(int column) {
		return getType(column) == FIELD_TYPE_INTEGER;
	}

	public boolean isFloat(int column) {
		return getType(column) == FIELD_TYPE_FLOAT;
	}

	public boolean isNull(int column) {
		return getType(column) == FIELD_TYPE_NULL;
	}
}
