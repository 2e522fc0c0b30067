/*
 * Exercises the database wrappers over the platform SQLite classes and over the encrypted
 * database. It covers typed column checks, bound statements, row counts from insert and update,
 * transaction rollback, read-only opening, errors raised by bad SQL, and rewinding cursors.
 */
package com.solvavo.api.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.db.sqlcipher.KonySQLDatabase;
import com.solvavo.api.db.sqlcipher.KonySQLException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseWrappersTest {
	private Application app;

	@Before
	public void setUp() {
		// The application is registered as the shared app context before each test; the encrypted
		// files then appear under its database path.
		app = RuntimeEnvironment.getApplication();
		KonyApplication.setAppContext(app);
	}

	@Test
	public void androidWrappersReadTypedRowsAndRunStatements() {
		// A null path gives an in-memory database that lives only for this test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE t(s TEXT UNIQUE, f REAL, i INTEGER, b BLOB, n TEXT)");
		// One row covers text, real, integer, blob and NULL, one column each.
		db.execSQL("INSERT INTO t VALUES ('abc', 1.5, 42, x'0102', NULL)");
		AndroidSQLCursor cursor = new AndroidSQLCursor(db.rawQuery("SELECT * FROM t", null));
		assertTrue(cursor.isInstanceOfAbstractWindowedCursor());
		assertTrue(cursor.moveToFirst());
		assertTrue(cursor.isString(0) && cursor.isFloat(1) && cursor.isLong(2) && cursor.isBlob(3) && cursor.isNull(4));
		assertEquals(1.5, cursor.getFloat(1));
		assertEquals(42.0, cursor.getLong(2));
		assertEquals("abc", cursor.getLong(0));
		assertArrayEquals(new byte[] { 1, 2 }, (byte[]) cursor.getBlob(3));
		cursor.close();

		// Parameters are bound by 1-based index. The insert returns rowid 2 because it adds the
		// second row.
		SQLStatementWrapper insert = new SQLStatementWrapper(db.compileStatement("INSERT INTO t(s, i) VALUES (?, ?)"));
		insert.bindObjectToProgram(1, "def");
		insert.bindObjectToProgram(2, 7);
		assertEquals(2, insert.executeInsert());
		SQLStatementWrapper update = new SQLStatementWrapper(db.compileStatement("UPDATE t SET f = ? WHERE i > ?"));
		// 9.5 and 1 are bound in order. Both rows have i > 1 (42 and 7), so 2 rows change.
		assertEquals(2, update.executeUpdateDelete(null, null, new Object[] { 9.5, 1 }));
		try {
			// Running again with "def" still bound breaks UNIQUE on s, and the wrapper keeps
			// SQLite's message text.
			insert.executeInsert();
			fail();
		} catch (SQLExceptionWrapper e) {
			assertTrue(e.getMessage(), e.getMessage().contains("UNIQUE"));
		}
	}

	@Test
	public void encryptedDatabaseActsOnRealRows() {
		KonySQLDatabase db = new KonySQLDatabase();
		db.openOrCreateDatabase("secure.db", "secret");
		assertTrue(app.getDatabasePath("secure.db").exists());
		db.execSQL("CREATE TABLE acct(id INTEGER PRIMARY KEY, name TEXT, bal REAL)");
		db.execSQL("INSERT INTO acct(name, bal) VALUES (?, ?)", new Object[] { "a", 2.5 });
		IKonySQLStatement insert = db.compileStatement("INSERT INTO acct(name, bal) VALUES (?, ?)");
		insert.bindObjectToProgram(1, "b");
		insert.bindObjectToProgram(2, 8.0);
		assertEquals(2, insert.executeInsert());
		// Only "a" at 2.5 is below 5.0 ("b" is 8.0), so one row changes and a's balance becomes
		// 0.0.
		assertEquals(1, db.compileStatement("UPDATE acct SET bal = ? WHERE bal < ?").executeUpdateDelete(db, null, new Object[] { 0.0, 5.0 }));

		IKonySQLCursor cursor = db.rawQuery("SELECT name, bal FROM acct ORDER BY id", null);
		assertEquals(2, cursor.getCount());
		assertTrue(cursor.isInstanceOfAbstractWindowedCursor() && cursor.moveToFirst());
		assertTrue(cursor.isString(0) && cursor.isFloat(1) && !cursor.isNull(1));
		assertEquals("a", cursor.getString(0));
		assertEquals(0.0, cursor.getFloat(1));
		cursor.close();
		db.close();
	}

	@Test
	public void transactionsRollBackReadOnlyRefusesWritesAndBadSqlRaises() {
		KonySQLDatabase db = new KonySQLDatabase();
		db.openOrCreateDatabase("branches.db", "secret");
		db.execSQL("CREATE TABLE n(v INTEGER)");
		db.beginTransaction();
		db.execSQL("INSERT INTO n VALUES (1)");
		// Ending without setTransactionSuccessful rolls back the insert of 1, so only 2 remains.
		db.endTransaction();
		db.beginTransaction();
		db.execSQL("INSERT INTO n VALUES (2)");
		db.setTransactionSuccessful();
		db.endTransaction();
		IKonySQLCursor rows = db.rawQuery("SELECT v FROM n", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(2.0, rows.getLong(0));
		try {
			// Bad SQL raises the wrapper's exception with SQLite's own message.
			db.execSQL("INSERT INTO missing VALUES (1)");
			fail();
		} catch (KonySQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no such table"));
		}
		db.close();

		KonySQLDatabase readOnly = new KonySQLDatabase();
		// Reopened with the flag set to true, the same file still answers reads but refuses the
		// write.
		readOnly.openDatabase("branches.db", "secret", true);
		assertEquals(1, readOnly.rawQuery("SELECT v FROM n", null).getCount());
		try {
			readOnly.execSQL("INSERT INTO n VALUES (3)");
			fail();
		} catch (KonySQLException e) {
			assertFalse(e.getMessage().isEmpty());
		}
		readOnly.close();
	}

	@Test
	public void cursorsRewindAndStatementsWithoutArgumentsRun() {
		KonySQLDatabase db = new KonySQLDatabase();
		db.openOrCreateDatabase("ledger.db", "secret");
		db.execSQL("CREATE TABLE ledger(v INTEGER)");
		db.execSQL("INSERT INTO ledger VALUES (1), (2)");
		SQLiteDatabase plain = SQLiteDatabase.create(null);
		plain.execSQL("CREATE TABLE ledger(v INTEGER)");
		plain.execSQL("INSERT INTO ledger VALUES (1), (2)");
		for (IKonySQLCursor cursor : new IKonySQLCursor[] { db.rawQuery("SELECT v FROM ledger ORDER BY v", null),
				new AndroidSQLCursor(plain.rawQuery("SELECT v FROM ledger ORDER BY v", null)) }) {
			// Each cursor is run past its end, then moveToFirst must rewind it; this is checked
			// for both the encrypted and the plain wrappers.
			while (cursor.moveToNext()) {
			}
			assertTrue(cursor.moveToFirst());
			assertEquals(1.0, cursor.getLong(0));
			cursor.close();
		}
		// The statement runs with no bound arguments and deletes both rows.
		assertEquals(2, db.compileStatement("DELETE FROM ledger").executeUpdateDelete(db, "DELETE FROM ledger", null));
		assertEquals(0, db.rawQuery("SELECT v FROM ledger", null).getCount());
		db.close();
	}
}
