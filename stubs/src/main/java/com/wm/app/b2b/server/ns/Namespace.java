/*
 * Stand-in for the server's Namespace: the nodes of the running server, by name.
 */
package com.wm.app.b2b.server.ns;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Namespace {

	private static final Namespace CURRENT = new Namespace();

	private final Map<String, NSNode> nodes = new ConcurrentHashMap<String, NSNode>();

	public static Namespace current() {
		return CURRENT;
	}

	/**
	 * Returns the node of that name, or null when there is none.
	 */
	public NSNode getNode(NSName name) {
		return nodes.get(name.toString());
	}

	/**
	 * Adds the node, or replaces the one of the same name.
	 */
	public void putNode(NSNode node) {
		nodes.put(node.getNSName().toString(), node);
	}

	public void deleteNode(NSName name) {
		nodes.remove(name.toString());
	}
}
