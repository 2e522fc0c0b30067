package com.wellato.sdkcommons.Database;

import android.util.Pair;

import java.util.ArrayList;

/**
 * A prepared statement that creates, updates or deletes rows.
 */
public class KNYCUDPreparedStatement extends KNYPreparedStatement {
	/**
	 * Only the class tells it apart from a select; query and values are kept the same way.
	 */
	public KNYCUDPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
		super(query, valuesWithType);
	}
}
