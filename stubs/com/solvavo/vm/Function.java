package com.solvavo.vm;

/** Stand-in for a script function handed to native code; the script side implements it. */
public interface Function {
	Object[] execute(Object[] args) throws Exception;
}
