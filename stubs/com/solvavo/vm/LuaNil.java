package com.solvavo.vm;

import java.io.Serializable;

/** Stand-in for the script runtime's nil value. */
public final class LuaNil implements Serializable {
	public static final LuaNil nil = new LuaNil();

	private LuaNil() {
	}

	private Object readResolve() {
		return nil;
	}

	public String toString() {
		return "nil";
	}
}
