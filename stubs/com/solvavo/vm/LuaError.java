package com.solvavo.vm;

/** Stand-in for the error the script runtime raises into a script: a code, a name and a message. */
public class LuaError extends RuntimeException {
	public final int code;
	public final String name;

	public LuaError(int code, String name, String message) {
		super(message);
		this.code = code;
		this.name = name;
	}
}
