/*
 * Stand-in for the server's AdminAPIUtils: request parameters and links of the admin API.
 */
package com.softwareag.is.admin.util;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import java.net.HttpURLConnection;

public class AdminAPIUtils {

	/**
	 * Returns the parameter; a missing or empty one answers 400 naming it.
	 */
	public static String getRequiredStrParam(IDataMap in, String name) throws AdminAPIException {
		String value = in.getAsString(name);
		if (value == null || value.isEmpty())
			throw new AdminAPIException("Missing required parameter: " + name, HttpURLConnection.HTTP_BAD_REQUEST, null, null);
		return value;
	}

	/**
	 * Returns a link holding the name and an href joined from the path. The two last arguments,
	 * always null and false in this project, are taken and not used.
	 */
	public static IData makeLink(String name, String[] path, Object query, boolean absolute) {
		IData link = IDataFactory.create();
		IDataUtil.put(link.getCursor(), "name", name);
		IDataUtil.put(link.getCursor(), "href", "/" + String.join("/", path));
		return link;
	}
}
