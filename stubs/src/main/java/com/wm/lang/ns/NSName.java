/*
 * Stand-in for the server's NSName: the name of a namespace node or of a service
 * ("folder:service").
 */
package com.wm.lang.ns;

public class NSName {

	private final String name;

	private NSName(String name) {
		this.name = name;
	}

	public static NSName create(String name) {
		return new NSName(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
