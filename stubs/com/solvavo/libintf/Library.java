package com.solvavo.libintf;

/** Stand-in for the script runtime's native library: a namespace of methods called by index. */
public interface Library {
	String[] getMethods();

	String getNameSpace();

	Object[] execute(int index, Object[] args);
}
