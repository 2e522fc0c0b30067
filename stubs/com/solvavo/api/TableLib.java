package com.solvavo.api;

import com.solvavo.vm.LuaTable;

import java.util.List;
import java.util.Vector;

/** Stand-in for the script runtime's table library. */
public final class TableLib {
	/** The list part of the table, in order. */
	public static List convertToList(LuaTable table) {
		return new Vector<Object>(table.list);
	}
}
