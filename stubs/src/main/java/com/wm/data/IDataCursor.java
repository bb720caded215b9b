/*
 * Stand-in for the server's IDataCursor: a view of one IData that IDataUtil works through, and
 * that walks its keys in order for whoever has to list them.
 */
package com.wm.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class IDataCursor {

	final IData data;
	private Iterator<Map.Entry<String, Object>> walk;
	private Map.Entry<String, Object> current;

	IDataCursor(IData data) {
		this.data = data;
	}

	/**
	 * Moves to the next key, the first one on the first call; false when there is none.
	 */
	public boolean next() {
		if (walk == null)
			walk = new ArrayList<Map.Entry<String, Object>>(data.values.entrySet()).iterator();
		current = walk.hasNext() ? walk.next() : null;
		return current != null;
	}

	public String getKey() {
		return current.getKey();
	}

	public Object getValue() {
		return current.getValue();
	}

	public void destroy() {
		walk = null;
		current = null;
	}
}
