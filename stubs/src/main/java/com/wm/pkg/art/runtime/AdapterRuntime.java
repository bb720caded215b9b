/*
 * Stand-in for the server's adapter runtime, written from what ARTConnection and ARTNotifications
 * call: the services under pub.art and wm.art, working on installed adapters, their connections
 * and their notifications, all kept in memory. Each connection and notification is also a
 * namespace node named by its alias, whose IRTNODE_PROPERTY is the Base64 text of the
 * IDataBinCoding of its properties. start() registers the services and installs a sample adapter
 * with its notifications.
 */
package com.wm.pkg.art.runtime;

import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdapterRuntime {

	public static final String SAMPLE_ADAPTER = "SampleAdapter";
	public static final String SAMPLE_FACTORY = "com.sample.adapter.SampleConnectionFactory";
	public static final String SAMPLE_PACKAGE = "SampleAdapterPackage";

	/** Installed adapters by type name: their connection factory types, each with its settings' metadata. */
	private static final Map<String, Map<String, IData[]>> adapters = new LinkedHashMap<String, Map<String, IData[]>>();
	private static final Map<String, Entry> connections = new LinkedHashMap<String, Entry>();
	private static final Map<String, Entry> notifications = new LinkedHashMap<String, Entry>();
	private static final IData[] MANAGER_SETTINGS = {
			field("poolable", "Connection Pooling", "true", false, false),
			field("minimumPoolSize", "Minimum Pool Size", "1", false, false),
			field("maximumPoolSize", "Maximum Pool Size", "10", false, false) };

	/**
	 * A connection or notification: its package, its state and the properties of its node.
	 */
	private static class Entry {
		final String packageName;
		final IData properties;
		/** enabled or disabled; a polling notification may be suspended too */
		String state;

		Entry(String packageName, IData properties, String state) {
			this.packageName = packageName;
			this.properties = properties;
			this.state = state;
		}

		String property(String key) {
			return IDataUtil.getString(properties.getCursor(), key);
		}
	}

	/**
	 * Registers the services and installs the sample adapter and its notifications, in place of
	 * whatever was installed, created or changed before.
	 */
	public static void start() throws IOException {
		Service.register("pub.art:listRegisteredAdapters", AdapterRuntime::listRegisteredAdapters);
		Service.register("pub.art.connection:listAdapterConnections", AdapterRuntime::listAdapterConnections);
		Service.register("wm.art.dev.connection:createConnectionNode", AdapterRuntime::createConnectionNode);
		Service.register("wm.art.dev.connection:updateConnectionNode", AdapterRuntime::updateConnectionNode);
		Service.register("wm.art.dev.connection:deleteConnectionNode", input -> delete(connections, input(input, "connectionAlias"), "connection"));
		Service.register("pub.art.connection:enableConnection", input -> setConnectionState(input, "enabled"));
		Service.register("pub.art.connection:disableConnection", input -> setConnectionState(input, "disabled"));
		Service.register("pub.art.connection:getConnectionStatistics", AdapterRuntime::getConnectionStatistics);
		Service.register("wm.art.dev.connection:fetchConnectionMetadata", AdapterRuntime::fetchConnectionMetadata);
		Service.register("wm.art.dev.connection:fetchConnectionManagerMetadata", input -> output("connectionManagerProperties", MANAGER_SETTINGS));
		Service.register("wm.art.admin.connection:retrieveConnectionTypes", AdapterRuntime::retrieveConnectionTypes);

		Service.register("pub.art.notification:listAdapterPollingNotifications", input -> listNotifications(input, true));
		Service.register("pub.art.notification:listAdapterListenerNotifications", input -> listNotifications(input, false));
		Service.register("pub.art.notification:enablePollingNotification", input -> setNotificationState(input, true, "enabled"));
		Service.register("pub.art.notification:resumePollingNotification", input -> setNotificationState(input, true, "enabled"));
		Service.register("pub.art.notification:disablePollingNotification", input -> setNotificationState(input, true, "disabled"));
		Service.register("pub.art.notification:enableListenerNotification", input -> setNotificationState(input, false, "enabled"));
		Service.register("pub.art.notification:disableListenerNotification", input -> setNotificationState(input, false, "disabled"));
		Service.register("pub.art.notification:queryPollingNotificationState", input -> output("notificationState", notification(input, true).state));
		Service.register("wm.art.dev.notification:deletePollingNotificationNode", input -> deleteNotification(input, true));
		Service.register("wm.art.dev.notification:deleteListenerNotificationNode", input -> deleteNotification(input, false));

		for (String name : connections.keySet())
			Namespace.current().deleteNode(NSName.create(name));
		for (String name : notifications.keySet())
			Namespace.current().deleteNode(NSName.create(name));
		connections.clear();
		notifications.clear();
		adapters.clear();

		Map<String, IData[]> factoryTypes = new LinkedHashMap<String, IData[]>();
		factoryTypes.put(SAMPLE_FACTORY, new IData[] {
				field("serverName", "Server Name", null, true, false),
				field("portNumber", "Port Number", "5000", false, false),
				field("user", "User", null, false, false),
				field("password", "Password", null, false, true) });
		adapters.put(SAMPLE_ADAPTER, factoryTypes);

		IData schedule = IDataFactory.create();
		IDataUtil.put(schedule.getCursor(), "interval", "60");
		IDataUtil.put(schedule.getCursor(), "overlap", "false");
		addNotification("sample.notifications:ordersPolling", "com.sample.adapter.OrdersPolling", schedule, "enabled");
		addNotification("sample.notifications:invoicesPolling", "com.sample.adapter.InvoicesPolling", schedule, "suspended");
		addNotification("sample.notifications:eventsListener", "com.sample.adapter.EventsListener", null, "disabled");
	}

	/**
	 * Adds a notification of the sample adapter to its package: a polling one when it has a
	 * schedule, else a listener.
	 */
	private static void addNotification(String name, String className, IData schedule, String state) throws IOException {
		IData properties = IDataFactory.create();
		IDataCursor cursor = properties.getCursor();
		IDataUtil.put(cursor, "notificationClassName", className);
		IDataUtil.put(cursor, "adapterTypeName", SAMPLE_ADAPTER);
		IDataUtil.put(cursor, "pollingNotification", String.valueOf(schedule != null));
		if (schedule != null)
			IDataUtil.put(cursor, "extendedStatus", schedule);
		Entry notification = new Entry(SAMPLE_PACKAGE, properties, state);
		notifications.put(name, notification);
		writeNotificationNode(name, notification);
	}

	private static IData field(String systemName, String displayName, String defaultValue, boolean required, boolean password) {
		IData field = IDataFactory.create();
		IDataCursor cursor = field.getCursor();
		IDataUtil.put(cursor, "systemName", systemName);
		IDataUtil.put(cursor, "displayName", displayName);
		IDataUtil.put(cursor, "description", "The " + displayName.toLowerCase() + ".");
		IDataUtil.put(cursor, "parameterType", "java.lang.String");
		IDataUtil.put(cursor, "resourceDomain", null);
		IDataUtil.put(cursor, "defaultValue", defaultValue);
		IDataUtil.put(cursor, "isRequired", required);
		IDataUtil.put(cursor, "isPassword", password);
		return field;
	}

	private static String input(IData input, String key) {
		return IDataUtil.getString(input.getCursor(), key);
	}

	private static IData output(String key, Object value) {
		IData output = IDataFactory.create();
		IDataUtil.put(output.getCursor(), key, value);
		return output;
	}

	private static IData record(String... keysAndValues) {
		IData record = IDataFactory.create();
		for (int i = 0; i < keysAndValues.length; i += 2)
			IDataUtil.put(record.getCursor(), keysAndValues[i], keysAndValues[i + 1]);
		return record;
	}

	private static void writeNode(String name, IData properties) throws IOException {
		ByteArrayOutputStream coded = new ByteArrayOutputStream();
		new IDataBinCoder().encode(coded, properties);
		Namespace.current().putNode(new NSNode(NSName.create(name),
				output("IRTNODE_PROPERTY", Base64.getEncoder().encodeToString(coded.toByteArray()))));
	}

	/**
	 * A notification's node holds its state as enabledStatus and, for a polling one, suspendStatus.
	 */
	private static void writeNotificationNode(String name, Entry notification) throws IOException {
		IDataCursor cursor = notification.properties.getCursor();
		IDataUtil.put(cursor, "enabledStatus", String.valueOf(!"disabled".equals(notification.state)));
		if ("true".equals(notification.property("pollingNotification")))
			IDataUtil.put(cursor, "suspendStatus", String.valueOf("suspended".equals(notification.state)));
		writeNode(name, notification.properties);
	}

	private static Entry find(Map<String, Entry> entries, String name, String kind) throws Exception {
		Entry entry = entries.get(name);
		if (entry == null)
			throw new Exception("No such " + kind + ": " + name);
		return entry;
	}

	private static IData delete(Map<String, Entry> entries, String name, String kind) throws Exception {
		find(entries, name, kind);
		entries.remove(name);
		Namespace.current().deleteNode(NSName.create(name));
		return IDataFactory.create();
	}

	private static IData listRegisteredAdapters(IData input) {
		List<IData> list = new ArrayList<IData>();
		for (String adapterTypeName : adapters.keySet())
			list.add(record("adapterTypeName", adapterTypeName));
		return output("registeredAdapterList", list.toArray(new IData[0]));
	}

	private static IData listAdapterConnections(IData input) {
		List<IData> list = new ArrayList<IData>();
		for (Map.Entry<String, Entry> connection : connections.entrySet())
			if (connection.getValue().property("adapterTypeName").equals(input(input, "adapterTypeName")))
				list.add(record("connectionAlias", connection.getKey(), "packageName", connection.getValue().packageName,
						"connectionState", connection.getValue().state));
		return output("connectionDataList", list.toArray(new IData[0]));
	}

	private static IData createConnectionNode(IData input) throws Exception {
		String alias = input(input, "connectionAlias");
		String adapterTypeName = input(input, "adapterTypeName");
		if (alias == null || alias.isEmpty())
			throw new Exception("A connection alias is required");
		if (connections.containsKey(alias) || Namespace.current().getNode(NSName.create(alias)) != null)
			throw new Exception("The alias is in use: " + alias);
		if (adapterTypeName == null || !adapters.containsKey(adapterTypeName))
			throw new Exception("No such adapter installed: " + adapterTypeName);
		IData properties = record("adapterTypeName", adapterTypeName,
				"connectionFactoryTypeName", input(input, "connectionFactoryType"));
		IDataCursor cursor = properties.getCursor();
		IDataUtil.put(cursor, "connectionProperties", defaults(adapters.get(adapterTypeName).get(input(input, "connectionFactoryType"))));
		IDataUtil.put(cursor, "connectionManagerProperties", defaults(MANAGER_SETTINGS));
		Entry connection = new Entry(input(input, "packageName"), properties, "disabled");
		mergeSettings(connection, input);
		connections.put(alias, connection);
		writeNode(alias, properties);
		return IDataFactory.create();
	}

	private static IData updateConnectionNode(IData input) throws Exception {
		String alias = input(input, "connectionAlias");
		Entry connection = find(connections, alias, "connection");
		mergeSettings(connection, input);
		writeNode(alias, connection.properties);
		return IDataFactory.create();
	}

	/**
	 * Returns the default values of those settings that have one, by system name.
	 */
	private static IData defaults(IData[] fields) {
		IData values = IDataFactory.create();
		for (IData field : fields == null ? new IData[0] : fields) {
			Object value = IDataUtil.get(field.getCursor(), "defaultValue");
			if (value != null)
				IDataUtil.put(values.getCursor(), IDataUtil.getString(field.getCursor(), "systemName"), value);
		}
		return values;
	}

	/**
	 * The keys of each settings IData given replace the connection's stored ones.
	 */
	private static void mergeSettings(Entry connection, IData input) {
		String[][] parts = { { "connectionSettings", "connectionProperties" },
				{ "connectionManagerSettings", "connectionManagerProperties" } };
		for (String[] part : parts) {
			IData settings = IDataUtil.getIData(input.getCursor(), part[0]);
			IData stored = IDataUtil.getIData(connection.properties.getCursor(), part[1]);
			IDataCursor cursor = settings == null ? null : settings.getCursor();
			while (cursor != null && cursor.next())
				IDataUtil.put(stored.getCursor(), cursor.getKey(), cursor.getValue());
		}
	}

	private static IData setConnectionState(IData input, String state) throws Exception {
		find(connections, input(input, "connectionAlias"), "connection").state = state;
		return IDataFactory.create();
	}

	/**
	 * An enabled, poolable connection holds its minimum pool size of connections open, none of
	 * them in use; any other holds none.
	 */
	private static IData getConnectionStatistics(IData input) throws Exception {
		Entry connection = find(connections, input(input, "aliasName"), "connection");
		IDataCursor manager = IDataUtil.getIData(connection.properties.getCursor(), "connectionManagerProperties").getCursor();
		int open = "enabled".equals(connection.state) && IDataUtil.getBoolean(manager, "poolable", false)
				? Integer.parseInt(IDataUtil.getString(manager, "minimumPoolSize")) : 0;
		return output("connectionStatistics", record("maximumPoolSize", IDataUtil.getString(manager, "maximumPoolSize"),
				"totalConnections", String.valueOf(open), "busyConnections", "0", "freeConnections", String.valueOf(open)));
	}

	private static IData fetchConnectionMetadata(IData input) throws Exception {
		Map<String, IData[]> factoryTypes = adapters.get(input(input, "adapterTypeName"));
		IData[] settings = factoryTypes == null ? null : factoryTypes.get(input(input, "connectionFactoryType"));
		if (settings == null)
			throw new Exception("No such connection factory type: " + input(input, "connectionFactoryType"));
		return output("connectionProperties", settings);
	}

	private static IData retrieveConnectionTypes(IData input) {
		List<IData> list = new ArrayList<IData>();
		for (String factoryType : adapters.getOrDefault(input(input, "adapterTypeName"), Map.of()).keySet())
			list.add(record("connectionFactoryType", factoryType));
		return output("mgdConnTypes", list.toArray(new IData[0]));
	}

	private static IData listNotifications(IData input, boolean polling) {
		List<IData> list = new ArrayList<IData>();
		for (Map.Entry<String, Entry> notification : notifications.entrySet())
			if (notification.getValue().property("adapterTypeName").equals(input(input, "adapterTypeName"))
					&& String.valueOf(polling).equals(notification.getValue().property("pollingNotification")))
				list.add(record("notificationNodeName", notification.getKey(), "packageName", notification.getValue().packageName));
		return output("notificationDataList", list.toArray(new IData[0]));
	}

	/**
	 * Returns the polling or the listener notification named in the input; any other fails.
	 */
	private static Entry notification(IData input, boolean polling) throws Exception {
		String name = input(input, "notificationName");
		Entry notification = find(notifications, name, polling ? "polling notification" : "listener notification");
		if (!String.valueOf(polling).equals(notification.property("pollingNotification")))
			throw new Exception("Not a " + (polling ? "polling" : "listener") + " notification: " + name);
		return notification;
	}

	private static IData deleteNotification(IData input, boolean polling) throws Exception {
		notification(input, polling);
		return delete(notifications, input(input, "notificationName"), "notification");
	}

	private static IData setNotificationState(IData input, boolean polling, String state) throws Exception {
		Entry notification = notification(input, polling);
		notification.state = state;
		writeNotificationNode(input(input, "notificationName"), notification);
		return IDataFactory.create();
	}
}
