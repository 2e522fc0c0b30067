/*
 * Adapts an Android SQLException to IKonySQLException. When built from one, toString, getMessage
 * and printStackTrace delegate to it; otherwise the superclass handles them.
 */
package com.solvavo.api.db;

import android.database.SQLException;

final public class SQLExceptionWrapper extends IKonySQLException {
	/**
	 * Null after the reason-string constructor, which selects the superclass branch in every
	 * override.
	 */
	private SQLException sqlException = null;
	
	public SQLExceptionWrapper(SQLException e) {
		super();
		sqlException = e;
	}
	
	public SQLExceptionWrapper(String reason) {
		super(reason);
	}
	
	public final String toString() {
		if(sqlException != null) {
			return sqlException.toString();
		}
		return super.toString();
	}
	
	public final String getMessage() {
		if(sqlException != null) {
			return sqlException.getMessage();
		}
		return super.getMessage();
	}
	
	public final void printStackTrace() {
		if(sqlException != null) {
			sqlException.printStackTrace();
		}
		else {
			super.printStackTrace();
		}
	}
}
