/*
 * Implements the admin API handlers for adapter notifications of two kinds, polling and listener:
 * reading one, listing all for an adapter type, enabling or disabling, and deleting. The public
 * dispatchers stateChange, get and list pick the listener variant when the "node" parameter is
 * "listener" and the polling variant otherwise. Details come from two sources: a
 * pub.art.notification list service that names each notification and its package, and the
 * namespace node, whose encoded IRTNODE_PROPERTY string the private helpers decode to read
 * template, adapter type, kind, extended status and state. State changes first derive the current
 * state this way, then invoke the matching pub.art.notification service. All methods are static
 * and share no state.
 */
package com.wm.pkg.art.adminapi.res.notifications;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.util.AdminAPIUtils;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ServiceThread;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.pkg.art.adminapi.res.connections.ARTConnection;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static Utility class to implement the ARTNotifications APIs which fetches the various Notification's 
 * information registered to the microservice Runtime.
 *
 */
public class ARTNotifications {

    
    /**
     * This API puts polling notification in enable/disable state.
     *
     * @param IDataMap in parameters
     * @return IDataMap 
     * @throws AdminAPIException
     */
    public static IDataMap pollingNotificatStateChange(IDataMap in) throws AdminAPIException {
        // The alias serves both as the namespace node name and as the notificationName passed to
        // the state services. Any action value other than exactly "enable", including "Enable", is
        // treated as a disable request.
        String notifName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
        // enable or disable
        boolean enable = ("enable".equals(AdminAPIUtils.getRequiredStrParam(in, "action")));
        
        // AdminAPIException thrown inside, such as the 409 conflicts, is rethrown unchanged by the
        // first catch; every other exception is reported as 400 with its localized message.
        try {
            IData input = IDataFactory.create();
            IDataCursor cursor = input.getCursor();
            // Set by whichever state service is invoked below and returned as the response body.
            IData result = null;
            // The state services read the notification from this single notificationName key; the
            // cursor is released once the input is built.
            IDataUtil.put(cursor, "notificationName", notifName);
            cursor.destroy();
            
            // Resolves the alias in the current namespace; the node's data carries the encoded
            // properties that determine the current state.
            NSNode node = Namespace.current().getNode(NSName.create(notifName));
            IData asData = node.getAsData();
            // get and check notification status 
            String notificationState = getNotificationStatusFromProperties(asData, "polling", notifName);
        
            // Transition table for polling: enable on enabled is a 409, on suspended it resumes,
            // on disabled it enables; disable on disabled is a 409, and on enabled or suspended it
            // invokes the disable service. For example, a suspended notification asked to enable
            // goes through resumePollingNotification, not enablePollingNotification.
            if(enable) {
                if(notificationState.equals("enabled")){
                    throw new AdminAPIException("Notification is already enabled.", HttpURLConnection.HTTP_CONFLICT, null, null);
                } else if(notificationState.equals("suspended")) {
                    // resume the notification
                    result = Service.doInvoke(NSName.create("pub.art.notification:resumePollingNotification"), input);
                } else if(notificationState.equals("disabled")){
                    // enable the notification
                    result = Service.doInvoke(NSName.create("pub.art.notification:enablePollingNotification"), input);
                }
            } else {
                if(notificationState.equals("disabled")){
                    throw new AdminAPIException("Notification is already disabled.", HttpURLConnection.HTTP_CONFLICT, null, null);
                } else { 
                    // disable the notification
                    result = Service.doInvoke(NSName.create("pub.art.notification:disablePollingNotification"), input);
                }
            }
            
            // The polling response is whatever the invoked pub.art service returned, wrapped as a
            // map, whereas the listener variant returns an empty map.
            return new IDataMap(result);
        } catch (AdminAPIException ae) {
            throw ae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 
    }

    /**
     * This API puts notification in enable/disable state based on the Notification node (Listener/Polling passed in input request)
     *
     * @param IDataMap in parameters
     * @return IDataMap 
     * @throws AdminAPIException
     */
    public static IDataMap stateChange(IDataMap in) throws AdminAPIException {
        // Routes on the node parameter: only the exact string "listener" selects the listener
        // handler; "polling", any other value, or a differently cased "Listener" goes to the
        // polling handler.
        String notificationNode = AdminAPIUtils.getRequiredStrParam(in, "node");

        return ("listener".equals(notificationNode)) 
        ? listenerNotificationStateChange(in) : pollingNotificatStateChange(in);
    }


    /**
     * This API puts Listener notification in enable/disable state.
     *
     * @param IDataMap in parameters
     * @return IDataMap 
     * @throws AdminAPIException
     */
    public static IDataMap listenerNotificationStateChange(IDataMap in) throws AdminAPIException {
        // Listener notifications have no suspended state here, so only the enabled/disabled
        // comparison matters.
        String notifName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
        // enable or disable
        boolean enable = ("enable".equals(AdminAPIUtils.getRequiredStrParam(in, "action")));
        // Returned empty on success; the outputs of the enable and disable services are not passed
        // back.
        IDataMap outCM = new IDataMap();

        try {
            IData input = IDataFactory.create();
            IDataCursor cursor = input.getCursor();
            IDataUtil.put(cursor, "notificationName", notifName);

            // The alias is resolved as a namespace node, and its encoded properties are read with
            // the listener rule, which looks only at enabledStatus.
            NSNode node = Namespace.current().getNode(NSName.create(notifName));
            IData asData = node.getAsData();
            // get and check notification status 
            String notificationState = getNotificationStatusFromProperties(asData, "listener", notifName);

            // Enable on enabled and disable on disabled give 409 Conflict; every other combination
            // invokes the corresponding enable or disable listener service.
            if(enable) {
                if(notificationState.equals("enabled")){
                    throw new AdminAPIException("Notification is already enabled.", HttpURLConnection.HTTP_CONFLICT, null, null);
                } else { 
                    // enable the notification
                    Service.doInvoke(NSName.create("pub.art.notification:enableListenerNotification"), input);
                }
            } else {
                if(notificationState.equals("disabled")){
                    throw new AdminAPIException("Notification is already disabled.", HttpURLConnection.HTTP_CONFLICT, null, null);
                } else { 
                    // disable the notification
                    Service.doInvoke(NSName.create("pub.art.notification:disableListenerNotification"), input);
                }
            }

            return outCM;
        } catch (AdminAPIException ae) {
            // Conflicts keep their 409 status; any other failure becomes 400 below.
            throw ae;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 
    }

    /**
     * This API used to delete the notification node (Listener/Polling).
     *
     * @param IDataMap in parameters
     * @return IDataMap 
     * @throws AdminAPIException
     */
    public static IDataMap delete(IDataMap in) throws AdminAPIException {

        // Both parameters are read before the try block, so whatever these reads throw propagates
        // unchanged rather than through the 400 wrapping below.
        String notifName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
        String node = AdminAPIUtils.getRequiredStrParam(in, "node");
        IDataMap outCM = new IDataMap();
        
        try {
            IData input = IDataFactory.create();
            IDataCursor cursor = input.getCursor();
            IDataUtil.put(cursor, "notificationName", notifName);
            
            // Only "listener" and "polling" trigger a deletion service; any other node value
            // matches neither branch, no service is invoked, and the empty map is returned.
            if("listener".equals(node)) {
                Service.doInvoke(NSName.create("wm.art.dev.notification:deleteListenerNotificationNode"), input);
            }else if("polling".equals(node)) {
                Service.doInvoke(NSName.create("wm.art.dev.notification:deletePollingNotificationNode"), input);
            }
        } catch (Exception e) {
            // No AdminAPIException is raised inside the try, so this single catch reports every
            // failure of the delete services as 400.
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 

        return outCM;
    }

    /**
     * Decodes the node's IRTNODE_PROPERTY string into an IData through
     * ARTConnection.stringToIDataNodeProperties; returns null when the node data is null or
     * carries no such string. Nothing is cached, so every property read below decodes the string
     * again.
     */
    private static IData getNotificationNodeProperties(IData nodeIData) {
        // gets the notification node properties
        IData nodeProperties = null;
        if(nodeIData != null){
            IDataCursor cursor = nodeIData.getCursor();
            String encodedProperties = IDataUtil.getString(cursor, "IRTNODE_PROPERTY");
            if (encodedProperties != null) {
                nodeProperties = ARTConnection.stringToIDataNodeProperties(encodedProperties);
            }   
            cursor.destroy();
        }
        return nodeProperties;
    }
    
    /**
     * Reads one string property from the decoded node properties; yields null both when the node
     * has no properties and when the key is absent, so callers cannot tell those cases apart.
     */
    private static String getNotificationNodeProperty(IData nodeIData, String nodeProperty) {
        String propertyValue = null;
        IData nodeProperties = getNotificationNodeProperties(nodeIData);
        // gets the node property value
        if(nodeProperties != null){
            IDataCursor cursor = nodeProperties.getCursor();
            propertyValue = IDataUtil.getString(cursor, nodeProperty);
            cursor.destroy();
        }
        return propertyValue;
    }
    
    /**
     * Supplies the value reported as notificationClassName in the get and list responses.
     */
    private static String getNotificationTemplateFromProperties(IData nodeIData) {
        // gets the notification template
        return getNotificationNodeProperty(nodeIData, "notificationClassName");
    }
    
    private static String getAdapterTypeNameFromProperties(IData nodeIData) {
        // gets the adapter type name
        return getNotificationNodeProperty(nodeIData, "adapterTypeName");
    }
    
    /**
     * Maps the pollingNotification property to the kind: "true" in any case gives "polling", any
     * other present value gives "listener", and a missing property gives null. For example, "TRUE"
     * yields "polling" and "no" yields "listener".
     */
    private static String getNotificationTypeFromProperties(IData nodeIData) {
        // gets the notification type(Polling or Listener)
        String notificationType = getNotificationNodeProperty(nodeIData, "pollingNotification");
        return (notificationType == null) ? null : 
            (notificationType.equalsIgnoreCase("true")? "polling" : "listener");
    }
    
    /**
     * Derives "enabled", "disabled" or "suspended" from the node; returns null when the node has
     * no decoded properties or when notificationType is neither "polling" nor "listener".
     * notificationType must not be null, since equals is called on it. The status properties are
     * compared with case-sensitive equals("true"), so "TRUE" counts as false here, unlike in the
     * kind check above.
     */
    private static String getNotificationStatusFromProperties(IData nodeIData, 
            String notificationType, String notificationName) {
        String notificationStatus = null;
        String suspendStatus, enabledStatus;
        IData nodeProperties = getNotificationNodeProperties(nodeIData);
        if(nodeProperties != null){
            IDataCursor cursor = nodeProperties.getCursor();
            // gets the value of node property for suspend and enable status
            if(notificationType.equals("polling")){
                // For polling notifications the scheduler's live state takes precedence; the
                // stored suspendStatus property is read only when the query yields nothing.
                // Suspension outranks enablement: scheduler "suspended" with enabledStatus "true"
                // still gives "suspended".
                suspendStatus = getSuspendStatusFromScheduler(notificationName);
                if(suspendStatus==null) {
                    suspendStatus = IDataUtil.getString(cursor, "suspendStatus");
                }    
                // Example: the scheduler reports a state other than suspended, so suspendStatus is
                // "false"; enabledStatus "true" then gives "enabled", and "false" gives
                // "disabled".
                enabledStatus = IDataUtil.getString(cursor, "enabledStatus");
                // getting status
                notificationStatus =  (suspendStatus.equals("true")) ? "suspended" : ((enabledStatus.equals("true")) ? "enabled" : "disabled");
            } else if(notificationType.equals("listener")){
                // Listeners ignore suspension; only enabledStatus decides between enabled and
                // disabled.
                enabledStatus = IDataUtil.getString(cursor, "enabledStatus");
                notificationStatus =  (enabledStatus.equals("true")) ? "enabled" : "disabled";
            }
            cursor.destroy();
        }
        
        return notificationStatus;
    }

    /**
     * Queries pub.art.notification:queryPollingNotificationState on a separate service thread and
     * maps its notificationState to "true" when it equals "suspended" ignoring case, "false" for
     * any other value, and null when there is no answer.
     */
    private static String getSuspendStatusFromScheduler(String notificationName) {
        String suspendStatus = null;

        IDataMap input = new IDataMap() ;
        // The alias is sent under both the notificationName and the notificationNodeName input
        // keys.
        input.put("notificationName", notificationName);
        input.put("notificationNodeName", notificationName);
        // Failures starting the thread are swallowed as well, so this helper never throws and at
        // worst returns null, which makes the caller fall back to the stored property.
        try {
            ServiceThread thread = Service.doThreadInvoke("pub.art.notification", "queryPollingNotificationState", input.getIData());
            IData output = null;
            try {
                // Any failure while collecting the thread's output is ignored and leaves output
                // null.
                output = thread.getIData(20);
            } catch (Exception e) {
                /* Do nothing */
            }
            
            if (output != null) {
                String state = ValuesEmulator.getString(output, "notificationState");
                if (state != null) {
                    // Example: "SUSPENDED" gives "true"; "enabled" gives "false".
                    suspendStatus = (state.equalsIgnoreCase("suspended")) ? "true" : "false";
                }
            }
        } catch (Exception e) {
            /* Do nothing */
        }
        return suspendStatus;
    }
    
    /**
     * Returns the nested extendedStatus IData from the decoded properties, or null when either the
     * properties or that key are missing; the cast expects the stored value to be an IData.
     */
    private static IData getNotificationExtendedStatusProperties(IData nodeIData) {
        IData extendedStatus = null;
        IData nodeProperties = getNotificationNodeProperties(nodeIData);
        if(nodeProperties != null){
            IDataCursor cursor = nodeProperties.getCursor();
            // gets the extended status
            extendedStatus = (IData)IDataUtil.get(cursor, "extendedStatus");
            cursor.destroy();
        }
        return extendedStatus;
    }

    
    /**
     * This API returns the details of following properties for the Polling Notification:
     *  {
     *	  "notificationClassName": "string",
     *	  "notificationState": "string",
     *	  "adapterTypeName": "string",
     *	  "notificationType": "string",
     *	  "notificationNodeName" : "string",
     *	  "packageName" : "string",
     *	  "notificationProperties": {}
     *	}
     * 
     * @param IDataMap in parameters
     * @return IDataMap 
     * @throws AdminAPIException
     */
    public static IDataMap getPollingNotification(IDataMap in) throws AdminAPIException {

        // Both values are required; the alias is matched against the notificationNodeName entries
        // of the adapter's polling list.
        String notName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
        String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

        try{
            // Only adapter types mapped to true in the registered-adapter map are considered; if
            // the requested type is absent or mapped to false, the loop does nothing and an empty
            // map is returned rather than an error. Map keys are unique, so at most one entry
            // matches.
            HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdpaterService();
            Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
            IDataMap outCM = new IDataMap();

            for (Map.Entry<String, Boolean> entry : entrySet) {
                if(entry.getValue() && entry.getKey().equals(adapterType)){
                    IData input = IDataFactory.create();
                    IDataCursor cursor = input.getCursor();
                    IDataUtil.put(cursor, "adapterTypeName", entry.getKey());

                    // The list service supplies the node name and package of each polling
                    // notification of the adapter type; the remaining fields come from the
                    // namespace node.
                    IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterPollingNotifications"), input);
                    IDataCursor iDataCursor = result.getCursor();
                    IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
                    iDataCursor.destroy();
                    if(iDataArray != null) {
                        for(IData iData : iDataArray){
                            IDataCursor cursor2 = iData.getCursor();
                            String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
                            // The first entry whose node name equals the alias fills the output
                            // and ends the scan; its cursor is destroyed before the break, while
                            // non-matching entries have theirs destroyed at the end of each
                            // iteration.
                            if(notifName.equals(notName)){
                                String pkgName = IDataUtil.getString(cursor2, "packageName");
                                cursor2.destroy();

                                // Each property helper decodes IRTNODE_PROPERTY again, and the
                                // state is computed with the kind read from the node rather than
                                // assumed to be polling.
                                NSNode node = Namespace.current().getNode(NSName.create(notifName));
                                IData asData = node.getAsData();
                                // gets the notification properties from node IData
                                String notificationTemplate = getNotificationTemplateFromProperties(asData);
                                String adptTypeName = getAdapterTypeNameFromProperties(asData);
                                String notificationType = getNotificationTypeFromProperties(asData);
                                IData extendStatusProperties = getNotificationExtendedStatusProperties(asData);
                                // The extended status is wrapped so it is returned as the nested
                                // notificationProperties object, a field that only the polling
                                // responses carry.
                                IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
                                
                                outCM.put("notificationNodeName", notifName);
                                outCM.put("packageName", pkgName);
                                outCM.put("adapterTypeName", adptTypeName);
                                outCM.put("notificationType", notificationType);
                                outCM.put("notificationClassName", notificationTemplate);
                                outCM.put("notificationProperties", extendStatusPropertiesMap);
                                outCM.put("notificationState", getNotificationStatusFromProperties(asData, notificationType, notifName));
                                break;
                            }
                            cursor2.destroy();
                        }
                    }
                }
            }
            // Empty when the adapter type or the alias was not matched.
            return outCM;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 
    }

    /**
     *  This API returns the details of a Listener Notification from microservice Runtime.
     * 
     * @param IDataMap in parameters 
	 * @return IDataMap
	 * @throws AdminAPIException
     */
    public static IDataMap getListenerNotification(IDataMap in) throws AdminAPIException {

        String notName = AdminAPIUtils.getRequiredStrParam(in, "notificationAlias");
        // Same lookup as the polling variant, but against the listener list service and without
        // notificationProperties in the output.
        String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

        try{
            HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdpaterService();
            Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
            IDataMap outCM = new IDataMap();
            
            for (Map.Entry<String, Boolean> entry : entrySet) {
                if(entry.getValue() && entry.getKey().equals(adapterType)){
                    IData input = IDataFactory.create();
                    IDataCursor cursor = input.getCursor();
                    IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
                    
                    IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterListenerNotifications"), input);
                    IDataCursor iDataCursor = result.getCursor();
                    IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
                    if(iDataArray != null) {
                        for(IData iData : iDataArray){
                            IDataCursor cursor2 = iData.getCursor();
                            String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
                            // The scan stops at the first entry whose node name equals the alias.
                            if(notifName.equals(notName)){
                                String pkgName = IDataUtil.getString(cursor2, "packageName");

                                NSNode node = Namespace.current().getNode(NSName.create(notifName));
                                IData asData = node.getAsData();
                                // gets the notification properties from node IData
                                String notificationTemplate = getNotificationTemplateFromProperties(asData);
                                String adptTypeName = getAdapterTypeNameFromProperties(asData);
                                String notificationType = getNotificationTypeFromProperties(asData);
                                
                                outCM.put("notificationNodeName", notifName);
                                outCM.put("packageName", pkgName);
                                outCM.put("adapterTypeName", adptTypeName);
                                outCM.put("notificationType", notificationType);
                                outCM.put("notificationClassName", notificationTemplate);
                                outCM.put("notificationState", getNotificationStatusFromProperties(asData, notificationType, notifName));
                                break;
                            }
                        }
                    }
                }
            }
            // Empty when no registered adapter or listener notification matched.
            return outCM;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 
    }

    /**
     *  This API returns the Notification details based on the Notification node (Listener/Polling).
     * 
     * @param IDataMap in parameters 
	 * @return IDataMap
	 * @throws AdminAPIException
     */
    public static IDataMap get(IDataMap in) throws AdminAPIException {
        // Only "listener" selects the listener lookup; every other node value is served by the
        // polling lookup.
        String notificationNode = AdminAPIUtils.getRequiredStrParam(in, "node");

        return ("listener".equals(notificationNode)) 
        ? getListenerNotification(in) : getPollingNotification(in);
    }

    /**
     *  This API used to list all Notification details based on the Notification node (Listener/Polling).
     * 
     * @param IDataMap in parameters 
	 * @return IDataMap
	 * @throws AdminAPIException
     */
    public static IDataMap list(IDataMap in) throws AdminAPIException {
        // Only "listener" selects the listener listing; every other node value lists polling
        // notifications.
        String notificationNode = AdminAPIUtils.getRequiredStrParam(in, "node");

        return ("listener".equals(notificationNode)) 
        ? listListenerNotifications(in) : listPollingNotifications(in);
    }

    /**
     *  This API used to list all Polling Notification details from microservice Runtime.
     * 
     * @param IDataMap in parameters 
	 * @return IDataMap
	 * @throws AdminAPIException
     */
    public static IDataMap listPollingNotifications(IDataMap in) throws AdminAPIException {
        
        // expand selects the response shape: when set, a map from node name to full details;
        // otherwise a single "notifications" array of links.
        boolean expand = in.getAsBoolean("expand");
        String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

        try{
            HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdpaterService();
            Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
            
            IDataMap resultCM = new IDataMap();
            List<IData> notList = new ArrayList<>();

            for (Map.Entry<String, Boolean> entry : entrySet) {
                // Same filter as in the get methods: the requested adapter type must be present
                // and mapped to true.
                if(entry.getValue() && entry.getKey().equals(adapterType)){
                    IData input = IDataFactory.create();
                    IDataCursor cursor = input.getCursor();
                    IDataUtil.put(cursor, "adapterTypeName", entry.getKey());

                    IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterPollingNotifications"), input);

                    IDataCursor iDataCursor = result.getCursor();
                    IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
                    iDataCursor.destroy();
                    if(iDataArray != null) {
                        // Unlike the get methods, every entry of the list is processed, and each
                        // one's namespace node is looked up for its properties.
                        for(IData iData : iDataArray){
                            IDataCursor cursor2 = iData.getCursor();
                            String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
                            String pkgName = IDataUtil.getString(cursor2, "packageName");
                            cursor2.destroy();
                            
                            NSNode node = Namespace.current().getNode(NSName.create(notifName));
                            IData asData = node.getAsData();
                            // get the notification properties from node IData
                            String notificationTemplate = getNotificationTemplateFromProperties(asData);
                            String adptTypeName = getAdapterTypeNameFromProperties(asData);
                            String notificationType = getNotificationTypeFromProperties(asData);
                            // In expanded form each notification is stored under its own node
                            // name, so two entries with the same name would leave only the later
                            // one.
                            if(expand){
                                IDataMap outCM = new IDataMap();
                                IData extendStatusProperties = getNotificationExtendedStatusProperties(asData);
                                IDataMap extendStatusPropertiesMap = new IDataMap(extendStatusProperties);
                                outCM.put("notificationNodeName", notifName);
                                outCM.put("packageName", pkgName);
                                outCM.put("adapterTypeName", adptTypeName);
                                outCM.put("notificationType", notificationType);
                                outCM.put("notificationClassName", notificationTemplate);
                                outCM.put("notificationProperties", extendStatusPropertiesMap);
                                outCM.put("notificationState", getNotificationStatusFromProperties(asData, notificationType, notifName));

                                resultCM.put(notifName, outCM);
                            }else{
                                // create and store notification link HATEOAS
                                String[] path = { "admin", "adapters", "notification", adptTypeName, notifName };
                                IData notLink = AdminAPIUtils.makeLink(notifName, path, null, false);
                                notList.add(notLink);
                            }
                        }
                    }
                }
            }
            // The array is added only in link mode, so an expanded response has no notifications
            // key, and a link-mode response with no matches carries an empty array.
            if(!expand) {
                // convert to IData array and set value
                IData[] cmArray = new IData[notList.size()];
                resultCM.put("notifications", notList.toArray(cmArray));
            }
            return resultCM;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 
    }

    /**
     *  This API used to list all Listener Notification details from microservice Runtime.
     * 
     * @param IDataMap in parameters 
	 * @return IDataMap
	 * @throws AdminAPIException
     */
    public static IDataMap listListenerNotifications(IDataMap in) throws AdminAPIException {
        
        // Mirrors listPollingNotifications against the listener list service; the expanded entries
        // omit notificationProperties.
        boolean expand = in.getAsBoolean("expand");
        String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");

        try{
            HashMap<String, Boolean> adapterMap = ARTConnection.listRegisteredAdpaterService();
            Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
            
            IDataMap resultCM = new IDataMap();
            List<IData> notList = new ArrayList<>();
            
            for (Map.Entry<String, Boolean> entry : entrySet) {
                if(entry.getValue() && entry.getKey().equals(adapterType)){
                    IData input = IDataFactory.create();
                    IDataCursor cursor = input.getCursor();
                    IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
                    
                    IData result = Service.doInvoke(NSName.create("pub.art.notification:listAdapterListenerNotifications"), input);
                    IDataCursor iDataCursor = result.getCursor();
                    IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "notificationDataList");
                    iDataCursor.destroy();
                    if(iDataArray != null){
                        for(IData iData : iDataArray){
                            IDataCursor cursor2 = iData.getCursor();
                            String notifName = IDataUtil.getString(cursor2, "notificationNodeName");
                            String pkgName = IDataUtil.getString(cursor2, "packageName");
                            cursor2.destroy();

                            NSNode node = Namespace.current().getNode(NSName.create(notifName));
                            IData asData = node.getAsData();
                            // gets the notification properties from node IData
                            String notificationTemplate = getNotificationTemplateFromProperties(asData);
                            String adptTypeName = getAdapterTypeNameFromProperties(asData);
                            String notificationType = getNotificationTypeFromProperties(asData);
                            
                            if(expand){
                                IDataMap outCM = new IDataMap();
                                outCM.put("notificationNodeName", notifName);
                                outCM.put("packageName", pkgName);
                                outCM.put("adapterTypeName", adptTypeName);
                                outCM.put("notificationType", notificationType);
                                outCM.put("notificationClassName", notificationTemplate);
                                // The state comes from the kind read from each node, so for
                                // listener nodes only enabledStatus decides it.
                                outCM.put("notificationState", getNotificationStatusFromProperties(asData, notificationType, notifName));

                                resultCM.put(notifName, outCM);
                            }else{
                                // create and store notification link HATEOAS
                                String[] path = { "admin", "adapters", "notification", adptTypeName, notifName };
                                IData notLink = AdminAPIUtils.makeLink(notifName, path, null, false);
                                notList.add(notLink);
                            }
                            
                        }
                    }
                }
            }
            // In link mode the collected links become the notifications array; with no matches it
            // is empty.
            if(!expand) {
                // convert to IData array and set value
                IData[] cmArray = new IData[notList.size()];
                resultCM.put("notifications", notList.toArray(cmArray));
            }
            return resultCM;
        } catch (Exception e) {
            throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
        } 
    }
}
