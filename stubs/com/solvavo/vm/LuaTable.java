package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the script runtime's table: a keyed part and a list part. An absent key reads as
 * LuaNil.nil, and setting a key to null or nil removes it.
 */
public class LuaTable implements Serializable {
	public Hashtable<Object, Object> map = new Hashtable<Object, Object>();
	public Vector<Object> list = new Vector<Object>();

	public Object getTable(Object key) {
		Object value = map.get(key);
		return value == null ? LuaNil.nil : value;
	}

	public void setTable(Object key, Object value) {
		if (value == null || value == LuaNil.nil) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
	}

	public void add(Object value) {
		list.add(value);
	}

	/** The length of the list part. */
	public int size() {
		return list.size();
	}
}
