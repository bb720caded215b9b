/*
 * Exposes static admin handlers that read, create, change, delete and describe adapter runtime
 * connections by building an IData pipeline, calling a server service through Service.doInvoke and
 * wrapping the result in an IDataMap. Read handlers first ask listRegisteredAdpaterService for the
 * registered adapter types and then list connections per adapter. For each connection they load
 * its namespace node, whose IRTNODE_PROPERTY string is Base64-decoded into IData by
 * stringToIDataNodeProperties and picked apart by the private getters. No state is kept between
 * calls. Any exception inside a handler's try block is rethrown as an AdminAPIException carrying
 * HTTP 400 and the cause's localized message.
 */
package com.wm.pkg.art.adminapi.res.connections;

import com.softwareag.is.admin.AdminAPIException;
import com.softwareag.is.admin.util.AdminAPIUtils;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.server.Service;
import com.wm.app.b2b.server.ns.Namespace;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.util.Base64;
import com.wm.util.coder.IDataBinCoder;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static methods and no fields, so each call is independent and builds its own input
 * and output maps.
 */
public class ARTConnection {
	
	/**
	 * Builds a set of registered adapter type names, each mapped to true, from
	 * listRegisteredAdapters. Any exception returns whatever was collected before it, possibly an
	 * empty map, so callers see no adapters instead of an error.
	 */
	public static HashMap<String, Boolean> listRegisteredAdpaterService(){
		HashMap<String, Boolean> adapterMap = new HashMap<String, Boolean>();
		try{
			// The listing service takes no inputs, so an empty pipeline is passed.
			IData result =  Service.doInvoke(NSName.create("pub.art:listRegisteredAdapters"), IDataFactory.create());
			IDataCursor iDataCursor = result.getCursor();
			IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "registeredAdapterList");
			// If registeredAdapterList is absent and the array is null, the for-each throws, and
			// the catch below then yields the empty map.
			for (IData iData : iDataArray) {
				IDataCursor cursor2 = iData.getCursor();
				String adapterTypeName = IDataUtil.getString( cursor2, "adapterTypeName" );
				// Null or empty names are skipped, so the map never holds a blank key.
				if(null!=adapterTypeName && ! adapterTypeName.isEmpty()) {
					adapterMap.put(adapterTypeName, true);
				}
			}
		}catch(Exception e) {
			// Eat it
		}
		return adapterMap;
	}
	
	/**
	 * This method decodes a Base64 encoded string into IData
	 * @param encodedData
	 * @return
	 */
	public static IData stringToIDataNodeProperties(String encodedData){
		// Decodes the UTF-8 bytes of the string from Base64, then deserializes them with
		// IDataBinCoder. Any Throwable, including a null argument failing at getBytes, returns
		// null, which the getters below pass on as "no properties".
		ByteArrayInputStream bis = null;
        try {
            IDataBinCoder coder = new IDataBinCoder();
            bis = new ByteArrayInputStream(Base64.decode(encodedData.getBytes("UTF-8")));
            return coder.decode(bis);
        } catch (Throwable e) {
            return null;
        } finally {
            // The stream is closed in finally so it is released on both the return and failure
            // paths; a close failure is ignored.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable e) {
                    // Eat it
                }
                bis = null;
            }
        }
	}
	
	/**
	 * This method will return the Connection Properties from IRTNODE_PROPERTY
	 * @param nodeIData
	 * @return
	 */
	private static IData getConnectionProperties(IData nodeIData) {
		// Each of the four getters repeats the same steps: read IRTNODE_PROPERTY from the node
		// data, decode it, and pull one key. A node with no IRTNODE_PROPERTY, or one that fails to
		// decode, gives null rather than an exception.
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null!=encodedProperties) {
			IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
			if(null!=nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				// The cast assumes connectionProperties holds an IData; a different type would
				// throw ClassCastException to the caller.
				return (IData) IDataUtil.get(connPropertiesCursor, "connectionProperties");
			}
		}
		return null;
	}
	
	/**
	 * This method will return the Connection Factory Type Name from IRTNODE_PROPERTY
	 * @param nodeIData
	 * @return
	 */
	private static String getConnectionFactoryTypeNameFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null!=encodedProperties) {
			IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
			if(null!=nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				// Same decode as above, returning only the factory type string stored in the node
				// properties.
				return IDataUtil.getString(connPropertiesCursor, "connectionFactoryTypeName");
			}
		}
		return null;
	}
	
	/**
	 * This method will return the Adapter Type Name from IRTNODE_PROPERTY
	 * @param nodeIData
	 * @return
	 */
	private static String getAdapterTypeNameFromProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null!=encodedProperties) {
			IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
			if(null!=nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				// The adapter type here comes from the node itself, not from the listing service's
				// entry.
				return IDataUtil.getString(connPropertiesCursor, "adapterTypeName");
			}
		}
		return null;
	}
	
	/**
	 * This method will return the Connection manager Properties from IRTNODE_PROPERTY
	 * @param nodeIData
	 * @return
	 */
	private static IData getConnectionManagementProperties(IData nodeIData) {
		IDataCursor cursor = nodeIData.getCursor();
		String encodedProperties = IDataUtil.getString( cursor, "IRTNODE_PROPERTY" );
		if(null!=encodedProperties) {
			IData nodeProperties = stringToIDataNodeProperties(encodedProperties);
			if(null!=nodeProperties) {
				IDataCursor connPropertiesCursor = nodeProperties.getCursor();
				// Returns the connectionManagerProperties section, which list later reads for the
				// poolable flag.
				return (IData) IDataUtil.get(connPropertiesCursor, "connectionManagerProperties");
			}
		}
		return null;
	}
	/**
	 * This method will return the Connection details
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap get(IDataMap in) throws AdminAPIException {
		/**
		 * Get a connection details
		 */
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
		// Both the alias and the adapter type must be present; the adapter type limits the search
		// to one adapter.
		String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
		
		try {
			// The registered-adapter map is used only to confirm adapterType is registered; an
			// unregistered type skips the loop and returns an empty map.
			HashMap<String, Boolean> adapterMap = listRegisteredAdpaterService();
			Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			IDataMap outCM = new IDataMap();
			for (Map.Entry<String, Boolean> entry : entrySet) {
				if(entry.getValue() && entry.getKey().equals(adapterType)){
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
					// Lists every connection of the matching adapter so the requested alias can be
					// found among them.
					IData result =  Service.doInvoke(NSName.create("pub.art.connection:listAdapterConnections"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionDataList");
					if(iDataArray != null){
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String connName = IDataUtil.getString( cursor2, "connectionAlias" );
							// The first connection whose alias matches fills outCM, and the break
							// below stops the scan of this adapter's list.
							if(connName.equals(conName)){
								String pkgName = IDataUtil.getString( cursor2, "packageName" );
								String connstate = IDataUtil.getString( cursor2, "connectionState" );
								
								// The alias doubles as the namespace node name; the node's data
								// holds the encoded IRTNODE_PROPERTY.
								NSNode node = Namespace.current().getNode(NSName.create(connName));
								IData asData = node.getAsData();
								
								// Each getter decodes IRTNODE_PROPERTY separately, so one
								// connection is decoded four times.
								String connectionFactoryTypeName = getConnectionFactoryTypeNameFromProperties(asData);
								String adptTypeName = getAdapterTypeNameFromProperties(asData);
								IData connectionNodeProperties = getConnectionProperties(asData);
								IData connectionNodeManagementProperties = getConnectionManagementProperties(asData);
								// The decoded sections are wrapped as IDataMap so they nest inside
								// the response map.
								IDataMap conManagementMap = new IDataMap(connectionNodeManagementProperties);
								IDataMap cmMap = new IDataMap(connectionNodeProperties);
								
								outCM.put("connectionAlias", connName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("connectionFactoryTypeName", connectionFactoryTypeName);
								outCM.put("connectionState", connstate);
								outCM.put("connectionProperties", cmMap);
								outCM.put("connectionManagerProperties", conManagementMap);

								break;
							}
						}
					}
					
				}
			}
			
			// Returns an empty map when the adapter is not registered or no alias matched, rather
			// than throwing.
			return outCM;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * This will create ART Connection
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap create(IDataMap in) throws AdminAPIException {
		// None of these inputs is checked as required; absent values are passed on as null to
		// createConnectionNode.
		IData connectionPropertiesMap = in.getAsIData("connectionSettings");
		IData connectionMgrPropertiesMap = in.getAsIData("connectionManagerSettings");
		String conName = in.getAsString("connectionAlias");
		String packageName = in.getAsString("packageName");
		String adapterTypeName = in.getAsString("adapterTypeName");
		String conFactoryType = in.getAsString("connectionFactoryType");
			
		/**
		 * Create a connection 
		 */	
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "connectionAlias", conName);
			IDataUtil.put(cursor, "adapterTypeName", adapterTypeName);
			IDataUtil.put(cursor, "connectionFactoryType", conFactoryType);
			IDataUtil.put(cursor, "packageName", packageName);
			IDataUtil.put(cursor, "connectionSettings",connectionPropertiesMap);
			IDataUtil.put(cursor, "connectionManagerSettings",connectionMgrPropertiesMap);
			
			// The service result is returned as-is, wrapped in an IDataMap.
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.connection:createConnectionNode"), input));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}	
	}
	
	/**
	 * This will perform enable, reset and disable
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
public static IDataMap stateChange(IDataMap in) throws AdminAPIException {
		
		// Both the alias and the action must be present.
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
		String action  = AdminAPIUtils.getRequiredStrParam(in, "action");
			
		/**
		 * Change the connection state
		 */	
		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IData result = null;
			IDataUtil.put(cursor, "connectionAlias", conName);
			// "enable" enables; "reset" disables then enables; every other action string,
			// including misspellings, falls through to disable.
			if("enable".equals(action))
				result = Service.doInvoke(NSName.create("pub.art.connection:enableConnection"), input);
			else if("reset".equals(action)) {
				// Reset reuses the same input pipeline for both calls, and only the enable call's
				// result is returned; the disable result is overwritten.
				result = Service.doInvoke(NSName.create("pub.art.connection:disableConnection"), input);
				result = Service.doInvoke(NSName.create("pub.art.connection:enableConnection"), input);
			}
			else
				result = Service.doInvoke(NSName.create("pub.art.connection:disableConnection"), input);
			// The result of whichever service ran is wrapped and returned.
			return new IDataMap(result);
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}	
	}

/**This will delete a specified connection
 * 
 * @param in
 * @return
 * @throws AdminAPIException
 */
public static IDataMap delete(IDataMap in) throws AdminAPIException {
	String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");
	try {
		IData input = IDataFactory.create();
		IDataCursor cursor = input.getCursor();
		IDataUtil.put(cursor, "connectionAlias", conName);
		// Deletes the node for the alias and returns the service's output unchanged.
		return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.connection:deleteConnectionNode"), input));
	} catch (Exception e) {
		throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
	}
}
	
	/**This will list all the connection
	 * 
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap list(IDataMap in) throws AdminAPIException {
		boolean expand = in.getAsBoolean("expand");
		// adapterTypeName is optional here; null means connections of all registered adapters are
		// listed.
		String adapterType = in.getAsString("adapterTypeName");
		IDataMap resultCM = new IDataMap();
		List<IData> connList = new ArrayList<>();
		try {
			HashMap<String, Boolean> adapterMap = listRegisteredAdpaterService();
			Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
			for (Map.Entry<String, Boolean> entry : entrySet) {
				// Entry values are always true, so the filter reduces to matching adapterType when
				// one is given.
				if(entry.getValue() && (adapterType == null || entry.getKey().equals(adapterType)) ){
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					String adapterTypeName = entry.getKey();
					IDataUtil.put(cursor, "adapterTypeName", adapterTypeName);
					// Each selected adapter costs one listAdapterConnections call, plus one node
					// lookup per connection below.
					IData result =  Service.doInvoke(NSName.create("pub.art.connection:listAdapterConnections"), input);
					IDataCursor iDataCursor = result.getCursor();
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionDataList");
					if(iDataArray != null){
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String connName = IDataUtil.getString( cursor2, "connectionAlias" );
							String pkgName = IDataUtil.getString( cursor2, "packageName" );
							String connState = IDataUtil.getString( cursor2, "connectionState" );
							
							// As in get, the alias is used as the namespace name to fetch the node
							// holding the encoded properties.
							NSNode node = Namespace.current().getNode(NSName.create(connName));
							IData asData = node.getAsData();
							
							String adptTypeName = getAdapterTypeNameFromProperties(asData);
							String connectionFactoryTypeName = getConnectionFactoryTypeNameFromProperties(asData);
							// With expand, each connection's full detail is stored in resultCM
							// under its alias; without it, a short link entry is added to
							// connList.
							if(expand) {								
								IData connectionNodeProperties = getConnectionProperties(asData);
								IData connectionNodeManagementProperties = getConnectionManagementProperties(asData);
								IDataMap conManagementMap = new IDataMap(connectionNodeManagementProperties);
								IDataMap connRuntimeStatus = null;
								
								// poolable defaults to false when the manager properties lack it,
								// which skips the statistics call.
								boolean isPoolable = conManagementMap.getAsBoolean("poolable", false);
								// Statistics are fetched only when no adapter filter was given,
								// the state is exactly "enabled", and the connection is poolable.
								// Example: a poolable but "disabled" connection gets no
								// runtimeStatus.
								if(adapterType == null && "enabled".equals(connState) && isPoolable) {
									IData connStatInput = IDataFactory.create();
									IDataCursor connStatInputCur = connStatInput.getCursor();
									IDataUtil.put(connStatInputCur, "aliasName", connName);
									// The cursor is destroyed after the put, which has already
									// stored aliasName in connStatInput.
									connStatInputCur.destroy();
									
									// getConnectionStatistics takes the alias under aliasName, not
									// connectionAlias.
									IData connStatResult = Service.doInvoke(NSName.create("pub.art.connection:getConnectionStatistics"), connStatInput);
									IDataCursor connStatResultCur = connStatResult.getCursor();
									IData connStat = IDataUtil.getIData(connStatResultCur, "connectionStatistics");
									connRuntimeStatus = new IDataMap(connStat);
								}
								
								IDataMap cmMap = new IDataMap(connectionNodeProperties);
								IDataMap outCM = new IDataMap();
								outCM.put("adapterTypeName", adapterTypeName);
								outCM.put("connectionAlias", connName);
								outCM.put("packageName", pkgName);
								outCM.put("adapterTypeName", adptTypeName);
								outCM.put("connectionFactoryTypeName", connectionFactoryTypeName);
								outCM.put("connectionState", connState);
								outCM.put("connectionProperties", cmMap);
								outCM.put("connectionManagerProperties", conManagementMap);
								// runtimeStatus is only added when statistics were fetched above.
								if (connRuntimeStatus != null)
									outCM.put("runtimeStatus", connRuntimeStatus);

								// Keying by alias makes the expanded result a map of alias to
								// detail rather than an array.
								resultCM.put(connName, outCM);
							}	
							else {
								// The link path is made of the segments admin, adapters,
								// connection, then the node's adapter type and the alias.
								String[] path = {"admin", "adapters", "connection", adptTypeName, connName};
								IData conLink = AdminAPIUtils.makeLink(connName, path, null, false);
								IDataCursor cursor3 = conLink.getCursor();
								IDataUtil.put(cursor3, "adapterTypeName", adapterTypeName);
								IDataUtil.put(cursor3, "connectionState", connState);
								IDataUtil.put(cursor3, "connectionFactoryTypeName", connectionFactoryTypeName);
								// The extra fields are added to the link's own IData before it is
								// collected.
								cursor3.destroy();
								connList.add(conLink);
							}
						}
					}
				}
			}
			// Only non-expanded output gets the connections array; expanded output has one key per
			// alias instead.
			if(!expand) {
				// A presized array makes toArray fill it and return it with its exact element
				// type.
				IData[] cmArray = new IData[connList.size()];
				resultCM.put("connections", connList.toArray(cmArray));
			}
			
			return resultCM;
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}

	}
	
	/**
	 * This will describe connection for a particular adapter and connection factory 
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	 public static IDataMap describe(IDataMap in) throws AdminAPIException {
		 	boolean expand = in.getAsBoolean("expand");
			// Both adapter type and factory type are required; expand chooses between full field
			// metadata and names only.
			String adapterType = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
			String connectionFactoryType = AdminAPIUtils.getRequiredStrParam(in, "connectionFactoryTypeName");
			IDataMap resultCM = new IDataMap();
			try {
				HashMap<String, Boolean> adapterMap = listRegisteredAdpaterService();
				Set<Map.Entry<String, Boolean>> entrySet = adapterMap.entrySet();
				for (Map.Entry<String, Boolean> entry : entrySet) {
					// Only the matching registered adapter is processed, and the break at the end
					// stops the scan; an unregistered type returns an empty map.
					if(entry.getValue() && entry.getKey().equals(adapterType)){
						IData input = IDataFactory.create();
						IDataCursor cursor = input.getCursor();
						// An empty alias is passed along with the adapter and factory type to
						// fetch the connection metadata.
						IDataUtil.put(cursor, "connectionAlias","");
						IDataUtil.put(cursor, "adapterTypeName", entry.getKey());
						IDataUtil.put(cursor, "connectionFactoryType", connectionFactoryType);
						// The names are echoed into the result before the metadata calls.
						resultCM.put("adapterTypeName", entry.getKey());
						resultCM.put("connectionFactoryTypeName", connectionFactoryType);
						IData result =  Service.doInvoke(NSName.create("wm.art.dev.connection:fetchConnectionMetadata"), input);
						IDataCursor iDataCursor = result.getCursor();
						// Each property is keyed by its systemName. Example: with expand false, a
						// property named host becomes host mapped to "".
						IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "connectionProperties");
						IDataMap outCP = new IDataMap();
						if(iDataArray != null) {
							for (IData iData : iDataArray) {
								IDataCursor cursor2 = iData.getCursor();
								String systemName = IDataUtil.getString( cursor2, "systemName" );
								// With expand, the value is the trimmed field description built by
								// getConnectionFieldMetadata.
								if(expand)
									outCP.put(systemName, getConnectionFieldMetadata(iData));
								else
									outCP.put(systemName, "");
							}
						}
						
						resultCM.put("connectionProperties", outCP);
						
						// Manager metadata is requested with an empty input, so it does not depend
						// on the adapter or factory type.
						IData mgrResult =  Service.doInvoke(NSName.create("wm.art.dev.connection:fetchConnectionManagerMetadata"), IDataFactory.create());
						IDataCursor mgrIDataCursor = mgrResult.getCursor();
						IData[] mgrIDataArray = IDataUtil.getIDataArray(mgrIDataCursor, "connectionManagerProperties");
						IDataMap outCMP = new IDataMap();
						if(mgrIDataArray != null) {
							for (IData iData : mgrIDataArray) {
								IDataCursor cursor2 = iData.getCursor();
								String systemName = IDataUtil.getString( cursor2, "systemName" );
								if(expand)
									outCMP.put(systemName, getConnectionFieldMetadata(iData));
								else
									outCMP.put(systemName, "");
							}
						}
						// Manager fields use the same systemName keying and expand rule as the
						// connection fields.
						resultCM.put("connectionManagerProperties", outCMP);
						break;
					}
				}
				return resultCM;
			} catch (Exception e) {
				throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
			}
		}
	 
	 /**
		 * This will list the connection factory types of a particular adapter
		 * @param in
		 * @return
		 * @throws AdminAPIException
		 */
		 public static IDataMap describeConnectionFactory(IDataMap in) throws AdminAPIException {
				// Only the adapter type is needed; the service returns the managed connection
				// types for it.
				String adapterTypeName = AdminAPIUtils.getRequiredStrParam(in, "adapterTypeName");
				IDataMap outCM = new IDataMap();
				try {
					IData input = IDataFactory.create();
					IDataCursor cursor = input.getCursor();
					IDataUtil.put(cursor, "adapterTypeName", adapterTypeName);
					IData result =  Service.doInvoke(NSName.create("wm.art.admin.connection:retrieveConnectionTypes"), input);
					IDataCursor iDataCursor = result.getCursor();
					// Each element of mgdConnTypes contributes its connectionFactoryType string,
					// in service order.
					IData[] iDataArray = IDataUtil.getIDataArray(iDataCursor, "mgdConnTypes");
					if(iDataArray != null) {
						ArrayList<String> list = new ArrayList<String>();
						for (IData iData : iDataArray) {
							IDataCursor cursor2 = iData.getCursor();
							String connectionFactoryType = IDataUtil.getString( cursor2, "connectionFactoryType" );							
							list.add(connectionFactoryType);
						}
						// The key is set only when the array exists, so a missing array gives an
						// empty map rather than an empty list.
						outCM.put("connectionFactoryTypes", list);
					}					
					
					
					return outCM;
				} catch (Exception e) {
					throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
				}
			}

	
	/**This will update the connection settings
	 * 
	 * @param in
	 * @return
	 * @throws AdminAPIException
	 */
	public static IDataMap update(IDataMap in) throws AdminAPIException {
		IData connectionPropertiesMap = in.getAsIData("connectionSettings");
		IData connectionMgrPropertiesMap = in.getAsIData("connectionManagerSettings");
		// The alias is required, while both settings maps are optional and may be passed as null.
		String conName = AdminAPIUtils.getRequiredStrParam(in, "connectionAlias");

		try {
			IData input = IDataFactory.create();
			IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "connectionAlias", conName);
			IDataUtil.put(cursor, "connectionSettings", connectionPropertiesMap);
			IDataUtil.put(cursor, "connectionManagerSettings", connectionMgrPropertiesMap);
	
			// The update service's output is returned unchanged.
			return new IDataMap(Service.doInvoke(NSName.create("wm.art.dev.connection:updateConnectionNode"), input));
		} catch (Exception e) {
			throw new AdminAPIException(e.getLocalizedMessage(), HttpURLConnection.HTTP_BAD_REQUEST, null, e);
		}
	}
	
	/**
	 * Copies seven fields of one metadata entry into a new IData, so the response carries only
	 * these keys. isRequired and isPassword default to false when absent; the other values are
	 * copied as found, including null.
	 */
	private static IData getConnectionFieldMetadata(IData iData) {
		IDataCursor cursor = iData.getCursor();
		String displayName = IDataUtil.getString(cursor, "displayName");
		String description = IDataUtil.getString(cursor, "description");
		Object parameterType = IDataUtil.get(cursor, "parameterType");
		Object resourceDomain = IDataUtil.get(cursor, "resourceDomain");
		
		Object defaultValue = IDataUtil.get(cursor, "defaultValue");
		boolean isRequired = IDataUtil.getBoolean(cursor, "isRequired", false);
		boolean isPassword = IDataUtil.getBoolean(cursor, "isPassword", false);
		// The source cursor is released once all reads are done, before the new map is built.
		cursor.destroy();
		
		IData metadata = IDataFactory.create();
		IDataCursor metadataCur = metadata.getCursor();
		IDataUtil.put(metadataCur, "displayName", displayName);
		IDataUtil.put(metadataCur, "description", description);
		IDataUtil.put(metadataCur, "parameterType", parameterType);
		IDataUtil.put(metadataCur, "resourceDomain", resourceDomain);
		
		IDataUtil.put(metadataCur, "defaultValue", defaultValue);
		IDataUtil.put(metadataCur, "isRequired", isRequired);
		IDataUtil.put(metadataCur, "isPassword", isPassword);
		
		// The output cursor is released after the last put; the puts stay in metadata.
		metadataCur.destroy();
		
		return metadata;
	}
}
