/*
 * Stand-in for the server's admin API, the host that calls this project's resource handlers. It
 * starts the stand-in adapter runtime, then reads one request a line from standard input,
 * "connection <method> key=value ..." or "notification <method> key=value ...", calls that public
 * static method of ARTConnection or ARTNotifications with the parameters as an IDataMap, and prints
 * the answer, or the status and message of an AdminAPIException, until input ends. A dotted key,
 * such as connectionSettings.serverName=db1, puts the value into a nested IData.
 */
package com.softwareag.is.admin;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.adminapi.res.connections.ARTConnection;
import com.wm.pkg.art.adminapi.res.notifications.ARTNotifications;
import com.wm.pkg.art.runtime.AdapterRuntime;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class AdminConsole {

	public static void main(String[] args) throws IOException {
		AdapterRuntime.start();
		BufferedReader lines = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = lines.readLine()) != null;) {
			String[] words = line.trim().split("\\s+");
			if (line.isBlank())
				continue;
			Class<?> handler = "connection".equals(words[0]) ? ARTConnection.class
					: "notification".equals(words[0]) ? ARTNotifications.class : null;
			if (handler == null || words.length < 2) {
				System.out.println("usage: connection|notification <method> key=value ...");
				continue;
			}
			IData request = IDataFactory.create();
			for (int i = 2; i < words.length; i++)
				put(request, words[i]);
			try {
				Object answer = handler.getMethod(words[1], IDataMap.class).invoke(null, new IDataMap(request));
				print("", "status 200", answer);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof AdminAPIException)
					System.out.println("status " + ((AdminAPIException) e.getCause()).getStatus() + ": " + e.getCause().getMessage());
				else
					System.out.println("error: " + e.getCause());
			} catch (ReflectiveOperationException e) {
				System.out.println("no such request: " + words[0] + " " + words[1]);
			}
		}
	}

	/**
	 * Puts key=value into the request, a dotted key into nested IData.
	 */
	private static void put(IData request, String parameter) {
		int equals = parameter.indexOf('=');
		String[] keys = (equals < 0 ? parameter : parameter.substring(0, equals)).split("\\.");
		IData target = request;
		for (int i = 0; i < keys.length - 1; i++) {
			IData nested = IDataUtil.getIData(target.getCursor(), keys[i]);
			if (nested == null)
				IDataUtil.put(target.getCursor(), keys[i], nested = IDataFactory.create());
			target = nested;
		}
		IDataUtil.put(target.getCursor(), keys[keys.length - 1], equals < 0 ? "" : parameter.substring(equals + 1));
	}

	private static void print(String indent, String label, Object value) {
		if (value instanceof IDataMap)
			value = ((IDataMap) value).getIData();
		if (value instanceof Object[])
			value = Arrays.asList((Object[]) value);
		if (value instanceof IData) {
			System.out.println(indent + label);
			IDataCursor cursor = ((IData) value).getCursor();
			while (cursor.next())
				print(indent + "  ", cursor.getKey() + ":", cursor.getValue());
		} else if (value instanceof List) {
			System.out.println(indent + label);
			for (Object item : (List<?>) value)
				print(indent + "  ", "-", item);
		} else
			System.out.println(indent + label + " " + value);
	}
}
