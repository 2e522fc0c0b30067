/*
 * Turns a table name and column-equality conditions into a SELECT * or DELETE with bracketed names
 * and ? placeholders, pairing each placeholder with its value and SQL type. Callers get a Builder
 * from getPreparedStatementForTableName, add condition maps, then call build. The type chosen at
 * the start decides both the SQL verb and whether a KNYCUDPreparedStatement is returned.
 */
package com.wellato.sdkcommons.Database.QueryBuilder;

import android.util.Pair;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds parameterised statements on one table.
 */
public final class KNYPreparedStatementBuilderFactory {
	public static Builder getPreparedStatementForTableName(String tableName, KNYPreparedStatementBuilderType type) {
		return new Builder(tableName, type);
	}

	/**
	 * A select or delete whose where-conditions are joined with AND.
	 */
	public static final class Builder {
		private final String tableName;
		private final KNYPreparedStatementBuilderType type;
		/**
		 * Conditions are kept in the order added, and a LinkedHashMap keeps each map's columns in
		 * insertion order, so placeholders and bound values line up.
		 */
		private final List<LinkedHashMap<String, Object>> whereConditions = new ArrayList<LinkedHashMap<String, Object>>();

		private Builder(String tableName, KNYPreparedStatementBuilderType type) {
			this.tableName = tableName;
			this.type = type;
		}

		/**
		 * Each map holds one column and its value, and "dataType", the value's
		 * ObjectAttributeDataType.
		 */
		public Builder addWhereConditionMap(List<LinkedHashMap<String, Object>> conditions) {
			whereConditions.addAll(conditions);
			return this;
		}

		public KNYPreparedStatement build() throws KNYDatabaseException {
			// A null or empty table name fails with code 2004 before any SQL is built.
			if (tableName == null || tableName.isEmpty()) {
				throw new KNYDatabaseException(2004, "SDKCommonsDomain", "A statement needs a table name", null);
			}
			StringBuilder query = new StringBuilder(type == KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete
					? "DELETE FROM [" : "SELECT * FROM [").append(tableName).append(']');
			ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<Pair<KNYSQLType, Object>>();
			for (LinkedHashMap<String, Object> condition : whereConditions) {
				// A map's type applies to every column in it, so each map needs a "dataType"
				// entry.
				ObjectAttributeDataType dataType = (ObjectAttributeDataType) condition.get("dataType");
				for (Map.Entry<String, Object> column : condition.entrySet()) {
					if (!column.getKey().equals("dataType")) {
						// The first column opens WHERE and every later one, from any map, adds
						// AND; e.g. {a=1, dataType=TEXT} then {b=2, dataType=INTEGER} give "WHERE
						// [a] = ? AND [b] = ?" with values (SQLTEXT, 1) and (SQLINT, 2).
						query.append(values.isEmpty() ? " WHERE " : " AND ").append('[').append(column.getKey()).append("] = ?");
						values.add(new Pair<KNYSQLType, Object>(dataType.getSQLType(), column.getValue()));
					}
				}
			}
			// A delete comes back as the create/update/delete subclass, a select as the plain
			// statement.
			return type == KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete
					? new KNYCUDPreparedStatement(query.toString(), values) : new KNYPreparedStatement(query.toString(), values);
		}
	}
}
