/*
 * Stand-in for the server's ValuesEmulator: reads one key of an IData without a cursor.
 */
package com.wm.data;

public class ValuesEmulator {

	public static String getString(IData data, String key) {
		return IDataUtil.getString(data.getCursor(), key);
	}
}
