/*
 * Checks the SQLite helper from getDBInstance with typed prepared statements and both batch modes.
 * It also checks DeltaContextUtils as it stores, reads, rebuilds and deletes per-object delta
 * contexts parsed from a sync reply. Each typed statement pairs a KNYSQLType with a value in
 * placeholder order; the insert, values and names helpers build those lists and the objectname
 * filter maps. Failures arrive as exceptions whose numeric codes the tests compare.
 */
package com.wellato.sdkcommons.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.google.gson.Gson;
import com.solvavo.android.KonyApplication;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;
import sync.kony.com.syncv2library.Android.Utils.DeltaContextUtils;

@RunWith(RobolectricTestRunner.class)
public class SyncDatabaseTest {
	private ISQLiteDatabaseHelper helper;

	@Before
	public void setUp() throws Exception {
		// Other code reads the context back through KonyApplication.getAppContext, which returns
		// null until it is set here.
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		helper = SQLiteAndroidDatabaseHelper.getDBInstance(RuntimeEnvironment.getApplication(), "helper.db");
	}

	@Test
	public void helperRunsStatementsAndSelectsTypedRows() throws Exception {
		// The second argument runs the whole list as one transaction. With true, a failing
		// statement undoes the rest; with false, it is skipped, as the second test shows.
		helper.executeQueries(Arrays.asList("CREATE TABLE item(id INTEGER PRIMARY KEY, name TEXT, price REAL, data BLOB)"), true);
		assertTrue(helper.isTableFound("item"));
		assertFalse(helper.isTableFound("nothing"));
		assertEquals(1, helper.executeSingleInsertStatement(insert("pen", "1.5")));
		helper.executePreparedStatements(Arrays.asList(insert("ink", "2"), insert("pad", "3.25")), true);

		// The text parameter 1.9 is compared against the REAL column. Pen at 1.5 is left out,
		// while ink at 2.0 and pad at 3.25 come back, ink first with id 2.
		List<HashMap<String, Object>> rows = helper.executeSelectPreparedStatements("SELECT * FROM item WHERE price > ? ORDER BY id", "1.9");
		assertEquals(2, rows.size());
		// INTEGER comes back as Long. The REAL bound from the string "2" comes back as Double 2.0,
		// and the BLOB bound from text comes back as the same String.
		assertEquals(2L, rows.get(0).get("id"));
		assertEquals("ink", rows.get(0).get("name"));
		assertEquals(2.0, rows.get(0).get("price"));
		assertEquals("ink-bytes", rows.get(0).get("data"));
		assertEquals(3, helper.executeSelectQuery("SELECT id FROM item").size());
		ArrayList<Pair<KNYSQLType, Object>> stamped = values("clip");
		// The id is bound as SQLINT with a value above Integer.MAX_VALUE, so reading the same long
		// back checks that all 64 bits survive.
		stamped.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLINT, 1765584000000L));
		helper.executeSingleInsertStatement(new KNYCUDPreparedStatement("INSERT INTO item(name, id) VALUES (?, ?)", stamped));
		assertEquals(1765584000000L, helper.executeSelectPreparedStatements("SELECT id FROM item WHERE name = ?", "clip").get(0).get("id"));
	}

	@Test
	public void failingStatementsRollBackOrAreSkipped() throws Exception {
		helper.executeQueries(Arrays.asList("CREATE TABLE tag(name TEXT UNIQUE)"), true);
		try {
			// The second insert targets a missing table. Inside one transaction that also undoes
			// the first insert, so tag stays empty.
			helper.executeQueries(Arrays.asList("INSERT INTO tag VALUES ('a')", "INSERT INTO nowhere VALUES (1)"), true);
			fail();
		} catch (KNYDatabaseException e) {
			assertEquals(2003, e.getErrorCode());
		}
		assertEquals(0, helper.executeSelectQuery("SELECT * FROM tag").size());
		// Without a transaction the bad statement is skipped and both good ones land, giving two
		// rows: a and b.
		helper.executeQueries(Arrays.asList("INSERT INTO tag VALUES ('a')", "INSERT INTO nowhere VALUES (1)", "INSERT INTO tag VALUES ('b')"), false);
		assertEquals(2, helper.executeSelectQuery("SELECT * FROM tag").size());
		try {
			// Repeats 'a' against the UNIQUE column. The single insert fails with the same code
			// 2003 as a failing batch, while a failing select uses 2001.
			helper.executeSingleInsertStatement(new KNYCUDPreparedStatement("INSERT INTO tag VALUES (?)", values("a")));
			fail();
		} catch (KNYDatabaseException e) {
			assertEquals(2003, e.getErrorCode());
		}
		try {
			helper.executeSelectQuery("SELECT * FROM nowhere");
			fail();
		} catch (KNYDatabaseException e) {
			assertEquals(2001, e.getErrorCode());
		}
	}

	@Test
	public void deltaContextsAreWrittenReadParsedAndDeleted() throws Exception {
		// Account carries a plain delta and Order only a batch context. With batchContextFlag true
		// the parse yields both entries; with it false, only one.
		String reply = "{\"objs\":{\"Account\":{\"delta\":\"d-17\"},\"Order\":{\"batchContext\":{\"batch\":2.0}}},\"batchContextFlag\":true}";
		SyncContext context = new Gson().fromJson(reply, SyncContext.class);
		List<Map<String, Object>> parsed = DeltaContextUtils.parseResponseContextIntoListForObjects(context);
		assertEquals(2, parsed.size());
		DeltaContextUtils.setDeltaContextsForObjectNames(parsed);

		List<HashMap<String, Object>> read = DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(names("Account", "Order"));
		assertEquals(2, read.size());
		assertEquals("{\"delta_context\":{\"objs\":{\"Account\":{\"delta\":\"d-17\"}}}}",
				DeltaContextUtils.getJSONStringFromDeltaContextSet(DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(names("Account"))));
		assertEquals("{\"batch\":2.0}", DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(names("Order")).get(0).get("batchcontext"));
		assertEquals(1, DeltaContextUtils.parseResponseContextIntoListForObjects(
				new Gson().fromJson(reply.replace("true", "false"), SyncContext.class)).size());
		// Order, which has only a batch context, is absent from this map.
		assertEquals("{Account=d-17}", DeltaContextUtils.parseDeltaContextIntoMap(context).toString());

		KSSyncDatabaseHelper.executePreparedStatement(DeltaContextUtils.preparedStatementToDeleteARowByObjectName("Account"));
		// After the delete, the read gives null rather than an empty list when no row matches.
		assertNull(DeltaContextUtils.getDeltaContextForGivenObjectNamesAndFilters(names("Account")));
		try {
			DeltaContextUtils.preparedStatementToDeleteARowByObjectName("");
			fail();
		} catch (OfflineObjectsException e) {
			assertEquals(2400, e.getErrorCode());
		}
	}

	/**
	 * Binds name as TEXT, price as REAL although it is given as a string, and data as BLOB from
	 * the text name plus -bytes.
	 */
	private static KNYCUDPreparedStatement insert(String name, String price) {
		ArrayList<Pair<KNYSQLType, Object>> values = values(name);
		values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLREAL, price));
		values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLBLOB, name + "-bytes"));
		return new KNYCUDPreparedStatement("INSERT INTO item(name, price, data) VALUES (?, ?, ?)", values);
	}

	private static ArrayList<Pair<KNYSQLType, Object>> values(String text) {
		ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<Pair<KNYSQLType, Object>>();
		values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, text));
		return values;
	}

	private static List<HashMap<String, String>> names(String... names) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for (String name : names) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("objectname", name);
			list.add(map);
		}
		return list;
	}
}
