/*
 * Stand-in for the server's Service: runs the services registered under their names
 * ("folder:service"), on the caller's thread or on one of their own.
 */
package com.wm.app.b2b.server;

import com.wm.data.IData;
import com.wm.lang.ns.NSName;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Service {

	/**
	 * The work of one service: its output for its input, or a failure.
	 */
	public interface Body {
		IData invoke(IData input) throws Exception;
	}

	private static final Map<String, Body> SERVICES = new ConcurrentHashMap<String, Body>();

	public static void register(String name, Body body) {
		SERVICES.put(name, body);
	}

	/**
	 * Runs the service of that name; an unknown name fails, naming it.
	 */
	public static IData doInvoke(NSName name, IData input) throws Exception {
		Body body = SERVICES.get(name.toString());
		if (body == null)
			throw new Exception("No such service: " + name);
		return body.invoke(input);
	}

	public static ServiceThread doThreadInvoke(String folder, String service, IData input) {
		return new ServiceThread(() -> doInvoke(NSName.create(folder + ":" + service), input));
	}
}
