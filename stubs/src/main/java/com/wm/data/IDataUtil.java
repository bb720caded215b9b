/*
 * Stand-in for the server's IDataUtil: typed reads and writes of one key through a cursor.
 */
package com.wm.data;

public class IDataUtil {

	/**
	 * Puts the value under the key, replacing the value of a key that is there already.
	 */
	public static void put(IDataCursor cursor, String key, Object value) {
		cursor.data.values.put(key, value);
	}

	public static Object get(IDataCursor cursor, String key) {
		return cursor.data.values.get(key);
	}

	/**
	 * Returns the value when it is a String, else null.
	 */
	public static String getString(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof String ? (String) value : null;
	}

	public static IData getIData(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData ? (IData) value : null;
	}

	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		Object value = get(cursor, key);
		return value instanceof IData[] ? (IData[]) value : null;
	}

	/**
	 * Reads a Boolean or a "true"/"false" string; anything else gives the default.
	 */
	public static boolean getBoolean(IDataCursor cursor, String key, boolean defaultValue) {
		Object value = get(cursor, key);
		if (value instanceof Boolean)
			return (Boolean) value;
		if ("true".equals(value) || "false".equals(value))
			return "true".equals(value);
		return defaultValue;
	}
}
