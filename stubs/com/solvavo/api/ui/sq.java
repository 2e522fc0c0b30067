package com.solvavo.api.ui;

import com.solvavo.vm.LuaTable;

/** Stand-in for the platform's widget defaults. */
public final class sq {
	/** The static properties a widget built from a form model starts with: none here. */
	public static LuaTable oT() {
		return new LuaTable();
	}
}
