/*
 * Tests the connection resource handler against the in-memory adapter runtime, checking its
 * answers as IDataMaps and its failures by the HTTP status of the AdminAPIException it throws.
 * Before each test the runtime is started afresh and two connections of the sample adapter are
 * created: db1 poolable and db2 not, both left disabled. Each test then drives ARTConnection only
 * through its public static methods, each taking one request map built by request(). The request()
 * and status() helpers are also imported by the notifications tests.
 */
package com.wm.pkg.art.adminapi.res.connections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.runtime.AdapterRuntime;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

public class ARTConnectionTest {

	/**
	 * AdapterRuntime.start() clears the connections and notifications of earlier tests, so deletes
	 * and state changes never carry over. It must run before create(), which calls services that
	 * start() registers.
	 */
	@BeforeEach
	void startRuntime() throws Exception {
		AdapterRuntime.start();
		create("db1", "true");
		create("db2", "false");
	}

	/**
	 * A request of keys and values; a value may be an IData.
	 */
	public static IDataMap request(Object... keysAndValues) {
		// Keys sit at even positions with their values right after them, so the arguments must
		// come in complete pairs and each key must be a String, or the loop fails on the last one
		// or on the cast.
		IDataMap request = new IDataMap();
		for (int i = 0; i < keysAndValues.length; i += 2)
			request.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return request;
	}

	/**
	 * Only serverName is given as a connection setting; every other setting is expected to take
	 * the factory type's default, which update test relies on for portNumber. Poolable is passed
	 * as the string "true" or "false".
	 */
	private static void create(String alias, String poolable) throws Exception {
		IData settings = IDataFactory.create();
		IDataUtil.put(settings.getCursor(), "serverName", "host-" + alias);
		IData managerSettings = IDataFactory.create();
		IDataUtil.put(managerSettings.getCursor(), "poolable", poolable);
		ARTConnection.create(request("connectionAlias", alias, "packageName", "Pkg", "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER,
				"connectionFactoryType", AdapterRuntime.SAMPLE_FACTORY, "connectionSettings", settings, "connectionManagerSettings", managerSettings));
	}

	/**
	 * The alias and the adapter type name are both sent, as get() is called in the tests.
	 */
	private static IDataMap get(String alias) throws Exception {
		return ARTConnection.get(request("connectionAlias", alias, "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER));
	}

	/**
	 * Reads one key inside a nested part of a connection's answer, such as connectionProperties or
	 * connectionManagerProperties.
	 */
	private static String setting(IDataMap connection, String part, String key) {
		return new IDataMap(connection.getAsIData(part)).getAsString(key);
	}

	/**
	 * assertThrows fails the test when the job throws nothing or another type, so any caller gets
	 * a status only from a real AdminAPIException.
	 */
	public static int status(Executable job) {
		return assertThrows(AdminAPIException.class, job).getStatus();
	}

	@Test
	void createRecordsADisabledConnectionWithItsSettingsAndRefusesAnAliasInUse() throws Exception {
		IDataMap connection = get("db1");
		assertEquals("disabled", connection.getAsString("connectionState"));
		assertEquals("Pkg", connection.getAsString("packageName"));
		assertEquals(AdapterRuntime.SAMPLE_FACTORY, connection.getAsString("connectionFactoryTypeName"));
		assertEquals("host-db1", setting(connection, "connectionProperties", "serverName"));
		// db1 already exists from the setup, so creating it again must answer 400.
		assertEquals(400, status(() -> create("db1", "true")));
	}

	@Test
	void getAnswersTheNamedConnectionOnlyAndRequiresItsAlias() throws Exception {
		assertEquals("db2", get("db2").getAsString("connectionAlias"));
		assertEquals("false", setting(get("db2"), "connectionManagerProperties", "poolable"));
		// An unknown alias is not an error: the answer is expected to carry no alias at all.
		assertNull(get("nosuch").getAsString("connectionAlias"));
		// The same request without connectionAlias must answer 400.
		assertEquals(400, status(() -> ARTConnection.get(request("adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER))));
	}

	@Test
	void listGivesLinksOrExpandedEntriesWithRuntimeStatusOnlyUnfilteredForEnabledPoolableOnes() throws Exception {
		// Without expand the answer is one "connections" array of links, one per connection in
		// creation order, each href built from the adapter type name and the alias.
		IData[] links = IDataUtil.getIDataArray(ARTConnection.list(request()).getIData().getCursor(), "connections");
		assertEquals(2, links.length);
		assertEquals("/admin/adapters/connection/SampleAdapter/db1", IDataUtil.getString(links[0].getCursor(), "href"));

		// Both are enabled so that only poolability decides which entry gets a runtime status.
		ARTConnection.stateChange(request("connectionAlias", "db1", "action", "enable"));
		ARTConnection.stateChange(request("connectionAlias", "db2", "action", "enable"));
		IDataMap expanded = ARTConnection.list(request("expand", "true"));
		// Expanded, the entries are keyed by alias and the connections array is absent.
		assertNull(expanded.getAsIData("connections"));
		// db1 is enabled and poolable, so its statistics report its minimum pool size of open
		// connections, which is the default "1".
		assertEquals("1", setting(new IDataMap(expanded.getAsIData("db1")), "runtimeStatus", "totalConnections"));
		// db2 was created with poolable "false", so it gets no runtimeStatus even though it is
		// enabled.
		assertNull(new IDataMap(expanded.getAsIData("db2")).getAsIData("runtimeStatus"));
		// Filtering by adapter type still expands the settings but leaves runtimeStatus out, even
		// for db1.
		IDataMap filtered = ARTConnection.list(request("expand", "true", "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER));
		assertNull(new IDataMap(filtered.getAsIData("db1")).getAsIData("runtimeStatus"));
		assertEquals("host-db1", setting(new IDataMap(filtered.getAsIData("db1")), "connectionProperties", "serverName"));
	}

	@Test
	void updateReplacesTheGivenSettingsAndKeepsTheRest() throws Exception {
		IData settings = IDataFactory.create();
		IDataUtil.put(settings.getCursor(), "serverName", "moved");
		ARTConnection.update(request("connectionAlias", "db1", "connectionSettings", settings));
		assertEquals("moved", setting(get("db1"), "connectionProperties", "serverName"));
		// Only serverName was sent, so portNumber keeps the factory default "5000" and the manager
		// settings stay as they were created.
		assertEquals("5000", setting(get("db1"), "connectionProperties", "portNumber"));
		assertEquals("true", setting(get("db1"), "connectionManagerProperties", "poolable"));
	}

	@Test
	void deleteRemovesTheConnectionAndAnUnknownOneAnswers400() throws Exception {
		ARTConnection.delete(request("connectionAlias", "db2"));
		IData[] links = IDataUtil.getIDataArray(ARTConnection.list(request()).getIData().getCursor(), "connections");
		assertEquals(1, links.length);
		// db2 is gone after the first delete, so deleting it again must answer 400.
		assertEquals(400, status(() -> ARTConnection.delete(request("connectionAlias", "db2"))));
	}

	@Test
	void stateChangeEnablesResetsToEnabledAndDisables() throws Exception {
		ARTConnection.stateChange(request("connectionAlias", "db1", "action", "enable"));
		assertEquals("enabled", get("db1").getAsString("connectionState"));
		// reset must leave an enabled connection enabled.
		ARTConnection.stateChange(request("connectionAlias", "db1", "action", "reset"));
		assertEquals("enabled", get("db1").getAsString("connectionState"));
		ARTConnection.stateChange(request("connectionAlias", "db1", "action", "disable"));
		assertEquals("disabled", get("db1").getAsString("connectionState"));
	}

	@Test
	void describeNamesTheSettingsOrExpandsTheirMetadataAndAnUnknownFactoryTypeAnswers400() throws Exception {
		IDataMap names = ARTConnection.describe(request("adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER,
				"connectionFactoryTypeName", AdapterRuntime.SAMPLE_FACTORY));
		// Without expand, each setting name, of both the connection and the connection manager,
		// maps to an empty string.
		assertEquals("", setting(names, "connectionProperties", "serverName"));
		assertEquals("", setting(names, "connectionManagerProperties", "maximumPoolSize"));
		IDataMap expanded = ARTConnection.describe(request("adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER,
				"connectionFactoryTypeName", AdapterRuntime.SAMPLE_FACTORY, "expand", "true"));
		IDataMap settings = new IDataMap(expanded.getAsIData("connectionProperties"));
		// Expanded, each setting name maps to its metadata: serverName is required, while password
		// is marked as a password but not required.
		assertTrue(new IDataMap(settings.getAsIData("serverName")).getAsBoolean("isRequired"));
		assertTrue(new IDataMap(settings.getAsIData("password")).getAsBoolean("isPassword"));
		assertFalse(new IDataMap(settings.getAsIData("password")).getAsBoolean("isRequired"));
		assertEquals(400, status(() -> ARTConnection.describe(request("adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER,
				"connectionFactoryTypeName", "nosuch"))));
	}

	@Test
	void describeConnectionFactoryListsTheAdaptersFactoryTypesAndRequiresTheAdapter() throws Exception {
		IDataMap types = ARTConnection.describeConnectionFactory(request("adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER));
		// The value is compared with a List, so the factory types are expected as a list of names
		// rather than an array.
		assertEquals(List.of(AdapterRuntime.SAMPLE_FACTORY), IDataUtil.get(types.getIData().getCursor(), "connectionFactoryTypes"));
		// A request without adapterTypeName must answer 400.
		assertEquals(400, status(() -> ARTConnection.describeConnectionFactory(request())));
	}
}
