/*
 * Stand-in for the server's IDataMap: a map view over one IData, which the admin API hands its
 * resource handlers as the request and takes back from them as the answer.
 */
package com.softwareag.util;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

public class IDataMap {

	private final IData data;

	public IDataMap() {
		this(null);
	}

	/**
	 * Works on the given IData itself; a null one gives an empty map.
	 */
	public IDataMap(IData data) {
		this.data = data == null ? IDataFactory.create() : data;
	}

	public void put(String key, Object value) {
		IDataUtil.put(data.getCursor(), key, value);
	}

	public String getAsString(String key) {
		return IDataUtil.getString(data.getCursor(), key);
	}

	/**
	 * Returns an IData value, or the IData under an IDataMap value; anything else gives null.
	 */
	public IData getAsIData(String key) {
		Object value = IDataUtil.get(data.getCursor(), key);
		if (value instanceof IDataMap)
			return ((IDataMap) value).getIData();
		return value instanceof IData ? (IData) value : null;
	}

	/**
	 * A missing or unreadable value is false.
	 */
	public boolean getAsBoolean(String key) {
		return getAsBoolean(key, false);
	}

	public boolean getAsBoolean(String key, boolean defaultValue) {
		return IDataUtil.getBoolean(data.getCursor(), key, defaultValue);
	}

	public IData getIData() {
		return data;
	}
}
