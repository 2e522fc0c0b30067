package com.solvavo.libintf;

/** Stand-in for the script runtime's base of the native libraries that scripts call. */
public abstract class JSLibrary implements Library {
	public abstract Library[] getClasses();
}
