/*
 * Makes the statements the upload cache runs on konysyncUPLOADCACHE: an insert from a column map,
 * a select or delete by object name through the shared builder, and an update that records a retry
 * attempt. Builder errors come out as OfflineObjectsException with the same code and domain.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Statements on the upload cache table.
 */
public final class UploadCacheSqlQueryGenerator {
	private static final String TABLE = "konysyncUPLOADCACHE";

	public static KNYPreparedStatement getPreparedStatementForCreate(Map<String, Object> columns) {
		ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<Pair<KNYSQLType, Object>>();
		// Values are bound as text in the map's iteration order, and keySet below walks the same
		// order, so columns and placeholders match; e.g. UploadCacheObject's five entries give
		// five ? and leave last_attempt_time NULL and attempt_count at 0.
		for (Object value : columns.values()) {
			values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, value));
		}
		String placeholders = String.join(", ", Collections.nCopies(values.size(), "?"));
		return new KNYCUDPreparedStatement("INSERT INTO [" + TABLE + "] (" + String.join(", ", columns.keySet())
				+ ") VALUES (" + placeholders + ")", values);
	}

	public static KNYPreparedStatement getPreparedStatementForSelect(String objectName) throws OfflineObjectsException {
		return build(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeSelect, objectName);
	}

	/** Deletes the object's entries, or every entry for a null name. */
	public static KNYPreparedStatement getPreparedStatementForDelete(String objectName) throws OfflineObjectsException {
		return build(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete, objectName);
	}

	/** Stamps the entry's last attempt with now and counts one more attempt. */
	public static KNYPreparedStatement getQueryForUpdatingLastAttemptDetails(String requestCacheId) {
		ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<Pair<KNYSQLType, Object>>();
		values.add(new Pair<KNYSQLType, Object>(KNYSQLType.SQLTEXT, requestCacheId));
		// strftime('%s', 'now') gives the current Unix time in seconds, and the count rises by one
		// in the same statement; a request_id that matches nothing updates no rows.
		return new KNYCUDPreparedStatement("UPDATE [" + TABLE + "] SET last_attempt_time = strftime('%s', 'now'), "
				+ "attempt_count = attempt_count + 1 WHERE request_id = ?", values);
	}

	private static KNYPreparedStatement build(KNYPreparedStatementBuilderType type, String objectName) throws OfflineObjectsException {
		KNYPreparedStatementBuilderFactory.Builder builder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(TABLE, type);
		// A null name adds no condition, so the statement covers the whole table; e.g. "Orders"
		// gives "SELECT * FROM [konysyncUPLOADCACHE] WHERE [object_name] = ?" with "Orders" bound
		// as text.
		if (objectName != null) {
			LinkedHashMap<String, Object> condition = new LinkedHashMap<String, Object>();
			condition.put("object_name", objectName);
			condition.put("dataType", ObjectAttributeDataType.TEXT);
			builder.addWhereConditionMap(Collections.singletonList(condition));
		}
		try {
			return builder.build();
		} catch (KNYDatabaseException e) {
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		}
	}
}
