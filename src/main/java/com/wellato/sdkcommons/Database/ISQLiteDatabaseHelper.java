/*
 * Declares the SQL work a database helper does: batches of plain queries or prepared statements
 * with a choice of rollback on error, a single insert returning a long, selects returning each row
 * as a column-to-value map, and a table existence check, all failing with KNYDatabaseException.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.HashMap;
import java.util.List;

/**
 * Runs SQL on one database.
 */
public interface ISQLiteDatabaseHelper {
	void executeQueries(List<String> queries, boolean rollbackOnError) throws KNYDatabaseException;

	void executePreparedStatements(List<KNYPreparedStatement> preparedStatements, boolean rollbackOnError) throws KNYDatabaseException;

	long executeSingleInsertStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException;

	List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException;

	List<HashMap<String, Object>> executeSelectPreparedStatements(String query, String... values) throws KNYDatabaseException;

	boolean isTableFound(String tableName) throws KNYDatabaseException;
}
