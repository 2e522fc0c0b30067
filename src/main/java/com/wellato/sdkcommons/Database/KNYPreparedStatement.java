package com.wellato.sdkcommons.Database;

import android.util.Pair;

import java.util.ArrayList;

/**
 * An SQL statement with ? placeholders and the values, with their types, bound to them in order.
 */
public class KNYPreparedStatement {
	private final String query;
	private final ArrayList<Pair<KNYSQLType, Object>> valuesWithType;

	public KNYPreparedStatement(String query, ArrayList<Pair<KNYSQLType, Object>> valuesWithType) {
		this.query = query;
		// The list is kept, not copied, so later changes to it alter the bound values.
		this.valuesWithType = valuesWithType;
	}

	public String getQuery() {
		return query;
	}

	public ArrayList<Pair<KNYSQLType, Object>> getValuesWithType() {
		return valuesWithType;
	}

	/**
	 * The values as text, for a select's arguments.
	 */
	public String[] getValuesAsStrings() {
		String[] values = new String[valuesWithType.size()];
		for (int i = 0; i < values.length; i++) {
			// Types are dropped and a null value becomes the text "null", e.g. [(SQLINT, 5)] gives
			// ["5"].
			values[i] = String.valueOf(valuesWithType.get(i).second);
		}
		return values;
	}
}
