package net.sqlcipher;

/** Stand-in for SQLCipher's cursor type (see database/SQLiteDatabase for why). */
public interface Cursor extends android.database.Cursor {
}
