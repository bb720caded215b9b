/*
 * Tests the notification resource handler against the three notifications that
 * AdapterRuntime.start() installs for the sample adapter: two polling ones, orders enabled and
 * invoices suspended, and one listener, events, which starts disabled. The node parameter chooses
 * the kind; "listener" gives listener notifications and any other value is taken as polling. Every
 * state change and delete is undone by the restart before the next test. It reuses the request()
 * and status() helpers of the connection tests.
 */
package com.wm.pkg.art.adminapi.res.notifications;

import static com.wm.pkg.art.adminapi.res.connections.ARTConnectionTest.request;
import static com.wm.pkg.art.adminapi.res.connections.ARTConnectionTest.status;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.softwareag.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataUtil;
import com.wm.pkg.art.runtime.AdapterRuntime;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ARTNotificationsTest {

    /**
     * Full node names in folder:name form, as the runtime installs them and as they appear in
     * links and expanded keys.
     */
    private static final String ORDERS = "sample.notifications:ordersPolling";
    private static final String INVOICES = "sample.notifications:invoicesPolling";
    private static final String EVENTS = "sample.notifications:eventsListener";

    @BeforeEach
    void startRuntime() throws Exception {
        AdapterRuntime.start();
    }

    private static IDataMap get(String node, String alias) throws Exception {
        return ARTNotifications.get(request("node", node, "notificationAlias", alias, "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER));
    }

    private static String state(String node, String alias) throws Exception {
        return get(node, alias).getAsString("notificationState");
    }

    /**
     * No adapterTypeName is sent here; the node and the alias are enough to pick the notification.
     */
    private static void stateChange(String node, String alias, String action) throws Exception {
        ARTNotifications.stateChange(request("node", node, "notificationAlias", alias, "action", action));
    }

    /**
     * Non-expanded list of one kind, read as its "notifications" array of links.
     */
    private static IData[] links(String node) throws Exception {
        IDataMap list = ARTNotifications.list(request("node", node, "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER));
        return IDataUtil.getIDataArray(list.getIData().getCursor(), "notifications");
    }

    @Test
    void listGivesLinksOrExpandedEntriesAndTakesAnyOtherNodeAsPolling() throws Exception {
        IData[] polling = links("polling");
        assertEquals(2, polling.length);
        // The href joins the adapter type name and the full node name, colon included.
        assertEquals("/admin/adapters/notification/SampleAdapter/" + ORDERS, IDataUtil.getString(polling[0].getCursor(), "href"));
        // "other" is neither kind's name, so it lists the same two polling notifications.
        assertEquals(2, links("other").length);
        assertEquals(1, links("listener").length);

        IDataMap expanded = ARTNotifications.list(request("node", "polling", "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER, "expand", "true"));
        // Expanded, the entries are keyed by node name and the notifications array is absent.
        assertNull(expanded.getAsIData("notifications"));
        assertEquals("suspended", new IDataMap(expanded.getAsIData(INVOICES)).getAsString("notificationState"));
        IDataMap listeners = ARTNotifications.list(request("node", "listener", "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER, "expand", "true"));
        assertEquals("disabled", new IDataMap(listeners.getAsIData(EVENTS)).getAsString("notificationState"));
    }

    @Test
    void getAnswersEachKindWithItsStateAndRequiresTheAlias() throws Exception {
        IDataMap polling = get("polling", ORDERS);
        assertEquals("polling", polling.getAsString("notificationType"));
        assertEquals("enabled", polling.getAsString("notificationState"));
        // A polling entry carries its schedule as notificationProperties, here the interval "60"
        // set at install.
        assertEquals("60", new IDataMap(polling.getAsIData("notificationProperties")).getAsString("interval"));
        IDataMap listener = get("listener", EVENTS);
        assertEquals("listener", listener.getAsString("notificationType"));
        assertEquals("com.sample.adapter.EventsListener", listener.getAsString("notificationClassName"));
        // A request without notificationAlias must answer 400.
        assertEquals(400, status(() -> ARTNotifications.get(request("node", "polling", "adapterTypeName", AdapterRuntime.SAMPLE_ADAPTER))));
    }

    @Test
    void stateChangeResumesASuspendedPollingOneAndAnswers409WhenAlreadySo() throws Exception {
        // invoices starts suspended, so enable must resume it to enabled; a second enable then
        // answers 409 because nothing would change.
        stateChange("polling", INVOICES, "enable");
        assertEquals("enabled", state("polling", INVOICES));
        assertEquals(409, status(() -> stateChange("polling", INVOICES, "enable")));
        stateChange("polling", INVOICES, "disable");
        assertEquals("disabled", state("polling", INVOICES));
        assertEquals(409, status(() -> stateChange("polling", INVOICES, "disable")));

        // events starts disabled, so disabling it first must answer 409 before enabling it.
        assertEquals(409, status(() -> stateChange("listener", EVENTS, "disable")));
        stateChange("listener", EVENTS, "enable");
        assertEquals("enabled", state("listener", EVENTS));
        assertEquals(409, status(() -> stateChange("listener", EVENTS, "enable")));
        // An unknown alias answers 400 rather than 409.
        assertEquals(400, status(() -> stateChange("polling", "nosuch", "enable")));
    }

    @Test
    void deleteRemovesTheNotificationAndAnUnknownOneAnswers400() throws Exception {
        ARTNotifications.delete(request("node", "polling", "notificationAlias", ORDERS));
        // Deleting orders leaves only invoices among the polling notifications, and deleting
        // events empties the listener list; deleting events twice must answer 400.
        assertEquals(1, links("polling").length);
        ARTNotifications.delete(request("node", "listener", "notificationAlias", EVENTS));
        assertEquals(0, links("listener").length);
        assertEquals(400, status(() -> ARTNotifications.delete(request("node", "listener", "notificationAlias", EVENTS))));
    }
}
