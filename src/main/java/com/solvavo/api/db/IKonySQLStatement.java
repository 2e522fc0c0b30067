/*
 * Values are bound by index, then the statement runs as an insert or an update/delete.
 */
package com.solvavo.api.db;

/**
 * A compiled SQL statement.
 */
public interface IKonySQLStatement {
	void bindObjectToProgram(int index, Object value);
	long executeInsert();
	int executeUpdateDelete(IKonySQLDatabase db, String sql, Object[] args);
}
