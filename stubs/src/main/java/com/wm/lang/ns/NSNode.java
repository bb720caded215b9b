/*
 * Stand-in for the server's NSNode: a namespace node and the data it holds.
 */
package com.wm.lang.ns;

import com.wm.data.IData;

public class NSNode {

	private final NSName name;
	private final IData data;

	public NSNode(NSName name, IData data) {
		this.name = name;
		this.data = data;
	}

	public NSName getNSName() {
		return name;
	}

	public IData getAsData() {
		return data;
	}
}
