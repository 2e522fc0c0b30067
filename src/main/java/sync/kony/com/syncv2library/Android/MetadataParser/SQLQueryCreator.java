/*
 * Builds the statements that read and write rows of the konysyncOBJECTDELTACONTEXT table, keyed by
 * object name. The read matches all given names in one IN list; the write makes one INSERT OR
 * REPLACE per object, setting either its delta context or its batch context column.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import android.util.Pair;

import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Statements on the objects' delta contexts.
 */
public final class SQLQueryCreator {
	/**
	 * Reads the delta context rows of the maps' "objectname"s; null for no names.
	 */
	public static KNYPreparedStatement getDeltaContextReadPreparedStatementForObjects(List<HashMap<String, String>> objectNameAndFilterMaps) {
		// Null or empty input gives null rather than a statement, so callers must check for it.
		if (objectNameAndFilterMaps == null || objectNameAndFilterMaps.isEmpty()) {
			return null;
		}
		StringBuilder query = new StringBuilder("SELECT * FROM [konysyncOBJECTDELTACONTEXT] WHERE objectname IN (");
		ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<Pair<KNYSQLType, Object>>();
		for (HashMap<String, String> object : objectNameAndFilterMaps) {
			// One placeholder per map, comma-separated; e.g. two maps give "WHERE objectname IN
			// (?, ?)" with both names bound as text, and keys other than "objectname" are ignored.
			query.append(values.isEmpty() ? "?" : ", ?");
			values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, object.get("objectname")));
		}
		return new KNYPreparedStatement(query.append(')').toString(), values);
	}

	/**
	 * Inserts or replaces each object's row with its "deltacontext", or its "batchcontext" when it
	 * has one.
	 */
	public static ArrayList<KNYPreparedStatement> getDeltaContextInsertOrUpdateStatementForObjects(List<Map<String, Object>> objectAndDeltaMaps) {
		ArrayList<KNYPreparedStatement> statements = new ArrayList<KNYPreparedStatement>();
		for (Map<String, Object> object : objectAndDeltaMaps) {
			// A "batchcontext" key wins even when its value is null. Since REPLACE puts a fresh
			// row in place on the objectname primary key, the column not named here ends up NULL.
			String column = object.containsKey("batchcontext") ? "batchcontext" : "deltacontext";
			ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<Pair<KNYSQLType, Object>>();
			values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, object.get("objectname")));
			values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, object.get(column)));
			statements.add(new KNYCUDPreparedStatement("INSERT OR REPLACE INTO [konysyncOBJECTDELTACONTEXT] (objectname, "
					+ column + ") VALUES (?, ?)", values));
		}
		return statements;
	}
}
