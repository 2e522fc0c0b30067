/*
 * Carries either a plain message or a wrapped SQLCipher SQLException. When one is wrapped,
 * getMessage, toString and printStackTrace report the wrapped exception instead of this one, so
 * callers see the database's own error text.
 */
package com.solvavo.api.db.sqlcipher;

import com.solvavo.api.db.IKonySQLException;

import net.sqlcipher.SQLException;

public class KonySQLException
	extends IKonySQLException {
	
	SQLException sqlExp=null;

	public KonySQLException(String errorStr) {
		super(errorStr);
	}
	
	public KonySQLException(SQLException sqlExp) {
		super();
		this.sqlExp=sqlExp;
	}
	
	public String getMessage() {
		if(sqlExp != null) {
			return(sqlExp.getMessage());
		}
		return(super.getMessage());
	}
	
	public String toString() {
		if(sqlExp != null) {
			return(sqlExp.toString());
		}
		return(super.toString());
	}
	
	public void printStackTrace() {
		if(sqlExp != null) {
			sqlExp.printStackTrace();
		} else {
			super.printStackTrace();
		}
	}
}
