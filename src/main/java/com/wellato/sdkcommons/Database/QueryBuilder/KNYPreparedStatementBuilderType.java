package com.wellato.sdkcommons.Database.QueryBuilder;

/**
 * The kinds of statement a builder makes.
 */
public enum KNYPreparedStatementBuilderType {
	/**
	 * Any value other than delete builds a SELECT *.
	 */
	KSPreparedStatementBuilderTypeSelect,
	KSPreparedStatementBuilderTypeDelete
}
