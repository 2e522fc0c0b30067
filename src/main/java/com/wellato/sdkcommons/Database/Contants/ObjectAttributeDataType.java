package com.wellato.sdkcommons.Database.Contants;

import com.wellato.sdkcommons.Database.KNYSQLType;

/**
 * The data type of an object's attribute, and the SQLite type it is stored as.
 */
public enum ObjectAttributeDataType {
	/**
	 * Query builders bind a condition's values with the SQL type given here.
	 */
	TEXT(KNYSQLType.SQLTEXT),
	INTEGER(KNYSQLType.SQLINT);

	private final KNYSQLType sqlType;

	ObjectAttributeDataType(KNYSQLType sqlType) {
		this.sqlType = sqlType;
	}

	public KNYSQLType getSQLType() {
		return sqlType;
	}
}
