/*
 * Stand-in for the server's IData, written for this project's build and tests: a record of keyed
 * values kept in the order they were put. IDataUtil reads and writes it through a cursor.
 */
package com.wm.data;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A class here; the server's IData is an interface.
 */
public class IData implements Serializable {

	private static final long serialVersionUID = 1L;

	final LinkedHashMap<String, Object> values = new LinkedHashMap<String, Object>();

	public IDataCursor getCursor() {
		return new IDataCursor(this);
	}
}
