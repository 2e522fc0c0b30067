package com.solvavo.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;

/**
 * Stand-in for the platform's search bridge. The script side sets the done and text-change
 * callbacks; the text-change callback returns a table whose list holds one table a suggestion,
 * with "query" and "name". Those rows become the suggestion cursor for that text.
 */
public final class SearchDataAdapter {
	private static final SearchDataAdapter instance = new SearchDataAdapter();
	public Function onDoneCallback;
	public Function onTextChangeCallback;
	private final HashMap<String, LuaTable> rows = new HashMap<String, LuaTable>();

	public static SearchDataAdapter getInstance() {
		return instance;
	}

	public void raiseOnDoneCallback(String query, String suggestedName) {
		run(onDoneCallback, query, suggestedName);
	}

	public void raiseOnTextChangeCallback(String text) {
		Object[] result = run(onTextChangeCallback, text);
		if (result != null && result.length > 0 && result[0] instanceof LuaTable) {
			rows.put(text, (LuaTable) result[0]);
		}
	}

	public Cursor getDataCursor(String text) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2, SearchManager.SUGGEST_COLUMN_QUERY,
				SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA });
		LuaTable found = rows.get(text);
		for (int i = 0; found != null && i < found.list.size(); i++) {
			LuaTable row = (LuaTable) found.list.get(i);
			Object query = value(row, "query"), name = value(row, "name");
			cursor.addRow(new Object[] { i, query, name, query, name });
		}
		return cursor;
	}

	/** A nil value is no value. */
	private static Object value(LuaTable row, String key) {
		Object value = row.getTable(key);
		return value == LuaNil.nil ? null : value;
	}

	private static Object[] run(Function callback, Object... args) {
		if (callback == null) {
			return null;
		}
		try {
			return callback.execute(args);
		} catch (Exception e) {
			Log.e("SearchDataAdapter", "search callback failed", e);
			return null;
		}
	}
}
