package com.wellato.sdkcommons.Database;

/**
 * The SQLite type a statement's value is bound as.
 */
public enum KNYSQLType {
	/**
	 * ObjectAttributeDataType maps only to SQLTEXT and SQLINT.
	 */
	SQLTEXT,
	SQLINT,
	SQLREAL,
	SQLBLOB,
	SQLNULL
}
