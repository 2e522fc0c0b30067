package com.solvavo.api.db;

/**
 * An SQL error of one of the database wrappers.
 */
public class IKonySQLException extends RuntimeException {
	/**
	 * Unchecked, so the wrappers throw it without declaring it.
	 */
	public IKonySQLException() {
		super();
	}

	public IKonySQLException(String reason) {
		super(reason);
	}
}
