/*
 * Adds or updates syslog devices. Discovered devices are passed to PostActionsHandler. Devices
 * added without discovery are filtered by vendor, given the collector's default syslog port and
 * protocol, then added one by one through LogSourceConfigHandler; after that, Unix hosts have
 * their HOST_ID looked up by name and reported as unixIds. Separate helpers insert or update a row
 * in ZA_SYSLOG_DEVICES, find a host ID by address or name, and build a trimmed update request from
 * stored device data.
 */
package com.calvodex.itsf.common.logsource.device.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.itsf.common.config.ports.ManageSyslogListenerPort;
import com.calvodex.itsf.common.delegation.info.UserAccessResource;
import com.calvodex.itsf.common.factory.DeviceCategoryHandler;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.calvodex.itsf.common.logsource.common.PostActionsHandler;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOrUpdateSyslogDevice
    {

        private static final Logger LOGGER = Logger.getLogger( AddOrUpdateSyslogDevice.class.getName() );

        /**
         * Delegates wholly to PostActionsHandler and returns its status.
         */
        public static boolean addSysLogHostAfterDiscovery( JSONArray deviceDetails, JSONObject reqJsonObject, ResponseBuilder responseBuilder, UserAccessResource accessControl )
            {
                return PostActionsHandler.addSyslogHostAfterDiscovery( deviceDetails, reqJsonObject, responseBuilder, accessControl );
            }

        /**
         * Adds each device in its own addNewDevice call, reusing hostListJsonObject.
         * LOGSOURCE_INFO is replaced with a one-element array on each pass, so after the loop it
         * holds only the last device. The non-short-circuit &= still calls addNewDevice for every
         * device after a failure. The result is true only if all calls returned true, and an empty
         * array returns true.
         */
        public static boolean addValidDevice( JSONArray selectedDevices, JSONObject hostListJsonObject, ResponseBuilder responseBuilder, UserAccessResource accessControl ) throws Exception
            {
                boolean status = true;
                for ( int i = 0; i < selectedDevices.length(); i++ )
                    {
                        JSONObject device = selectedDevices.getJSONObject( i );
                        String category = null;
                        if ( device.has( "DEVICE_CATEGORY" ) )
                            {
                                category = device.getString( "DEVICE_CATEGORY" );
                            }
                        else
                            {
                                // Devices without DEVICE_CATEGORY are added as Unix, which matches
                                // the Unix check used for unixIds in
                                // addSysLogHostWithoutDiscovery.
                                category = "Unix"; // No I18N
                            }
                        JSONArray deviceList = new JSONArray();
                        deviceList.put( device );                        
                        hostListJsonObject.put("LOGSOURCE_INFO", deviceList);
                        status &= LogSourceConfigHandler.addNewDevice( hostListJsonObject, responseBuilder, category, accessControl );
                    }

                return status;
            }

        public static boolean updateSysLogHostList( JSONObject reqJsonObject, ResponseBuilder responseBuilder )
            {
                return PostActionsHandler.configureLogFwdSyslog( reqJsonObject, responseBuilder );
            }

        public static void updateSyslogDeviceTable( JSONObject deviceDetail )
            {
                try
                    {
                        // Reads deviceID as any Number, so a non-numeric value throws
                        // ClassCastException, which is passed on to the caller.
                        long deviceId = ( (Number)deviceDetail.get( "deviceID" ) ).longValue(); // No I18N
                        // Reads any existing row for the device first, to choose between insert
                        // and update.
                        SelectQueryImpl sql = new SelectQueryImpl( Table.getTable( "ZA_SYSLOG_DEVICES" ) );
                        sql.addSelectColumn( Column.getColumn( "ZA_SYSLOG_DEVICES", "*" ) );
                        Criteria crit = new Criteria( Column.getColumn( "ZA_SYSLOG_DEVICES", "DEVICE_ID" ), deviceId, QueryConstants.EQUAL );
                        sql.setCriteria( crit );
                        DataObject dObj = PersistenceHandler.getPersistence().get( sql );
                        // check if the deviceID exists in ZA_SYSLOG_DEVICES or not. if exists, then update the fields or else add a
                        // entry in the
                        // table.
                        if ( dObj.isEmpty() )
                            {
                                // A new row also stores DEVICE_NAME, which the update branch
                                // leaves unchanged. JSONObject.get throws for a missing key, so
                                // every field read here must be present in deviceDetail.
                                Row newRow = new Row( "ZA_SYSLOG_DEVICES" );
                                newRow.set( "DEVICE_ID", deviceId );
                                newRow.set( "DEVICE_NAME", deviceDetail.get( "deviceName" ) );
                                newRow.set( "SSH_PORT", deviceDetail.get( "sshPort" ) );
                                newRow.set( "USERNAME", deviceDetail.get( "username" ) );
                                newRow.set( "PASSWORD", deviceDetail.get( "password" ) );//No I18N
                                newRow.set( "SYSLOG_PORT", deviceDetail.get( "syslogPort" ) );
                                newRow.set( "SYSLOG_PROTOCOL", deviceDetail.get( "syslogProtocol" ) );
                                DataObject dataObject = PersistenceHandler.getPersistenceLite().constructDataObject();
                                dataObject.addRow( newRow );
                                PersistenceHandler.getPersistenceLite().add( dataObject );
                            }
                        else
                            {
                                // Only the first matching row is updated, with the SSH, credential
                                // and syslog fields from deviceDetail.
                                Row updateRow = dObj.getFirstRow( "ZA_SYSLOG_DEVICES" );
                                updateRow.set( "SSH_PORT", deviceDetail.get( "sshPort" ) );
                                updateRow.set( "USERNAME", deviceDetail.get( "username" ) );
                                updateRow.set( "PASSWORD", deviceDetail.get( "password" ) );//No I18N
                                updateRow.set( "SYSLOG_PORT", deviceDetail.get( "syslogPort" ) );
                                updateRow.set( "SYSLOG_PROTOCOL", deviceDetail.get( "syslogProtocol" ) );
                                dObj.updateRow( updateRow );
                                PersistenceHandler.getPersistence().update( dObj );
                            }
                    }
                catch ( Exception ex )
                    {
                        // Every failure, including a missing key or the cast above, is printed and
                        // then rethrown wrapped in a RuntimeException.
                        ex.printStackTrace();
                        throw new RuntimeException( ex );
                    }
            }

        /**
         * Returns, as a decimal string, the HOST_ID of the first Hosts row whose HOST_IPADDRESS
         * equals the given text; failing that, it uses the first row whose DISPLAY_NAME or
         * DNS_FULLNAME equals it. Any exception, including one from the second lookup finding no
         * row, is logged and yields the empty string.
         */
        public static String findID( String displayName )
            {
                String result = ""; // No I18N
                SelectQueryImpl sql = new SelectQueryImpl( Table.getTable( "Hosts" ) );
                sql.addSelectColumn( Column.getColumn( "Hosts", "*" ) );
                Criteria crit = new Criteria( Column.getColumn( "Hosts", "HOST_IPADDRESS" ), displayName, QueryConstants.EQUAL );
                sql.setCriteria( crit );
                try
                    {
                        DataObject dataObject = PersistenceHandler.getPersistence().get( sql );
                        if ( dataObject.isEmpty() )
                            {
                                // The address match found nothing, so the query is rerun with a
                                // name criterion in place of the address one.
                                sql.setCriteria( null );
                                crit = new Criteria( Column.getColumn( "Hosts", "DISPLAY_NAME" ), displayName, QueryConstants.EQUAL );
                                crit = crit.or( new Criteria( Column.getColumn( "Hosts", "DNS_FULLNAME" ), displayName, QueryConstants.EQUAL ) );
                                sql.setCriteria( crit );
                                dataObject = PersistenceHandler.getPersistence().get( sql );
                                Row row = dataObject.getFirstRow( "Hosts" );
                                result = Long.toString( (Long)row.get( "HOST_ID" ) );
                            }
                        else
                            {
                                Row row = dataObject.getFirstRow( "Hosts" );
                                result = Long.toString( (Long)row.get( "HOST_ID" ) );
                            }
                    }
                catch ( Exception ex )
                    {
                        LOGGER.info( "Exception occurred while getting HOSTID , exception details : " + ex.getMessage() );//No I18N
                        ex.printStackTrace();
                    }
                return result;
            }

        /**
         * Returns false without adding anything when DEVICEVENDORLIST is absent or null. Otherwise
         * the comma-separated vendors pick devices into selectedDevice, and those are added with
         * the collector's default syslog port and protocol. The result is addValidDevice's status,
         * or false if an exception occurs before it returns.
         */
        public static boolean addSysLogHostWithoutDiscovery( JSONArray deviceDetails, JSONObject reqJsonObject, ResponseBuilder responseBuilder, UserAccessResource accessControl )
            {
                boolean status = false;
                JSONArray unixids = new JSONArray();
                try
                    {
                        ArrayList<JSONObject> selectedDevice = new ArrayList<JSONObject>( deviceDetails.length() );
                        // isNull is true for both a missing key and a JSON null, so either case
                        // leads to the early return.
                        String VendorArr[] = reqJsonObject.isNull( "DEVICEVENDORLIST" ) ? null : ( reqJsonObject.getString( "DEVICEVENDORLIST" ) ).split( "," );
                        if ( VendorArr != null )
                            {
                                getSelectedDevice( VendorArr, deviceDetails, selectedDevice );
                                // COLLECTOR_ID defaults to -1 when absent; both puts look up the
                                // same default port pair, one for its port and one for its
                                // protocol.
                                reqJsonObject.put( "SYSLOG_PORT", ManageSyslogListenerPort.getDefaultPortPair( Long.valueOf( reqJsonObject.optLong( "COLLECTOR_ID", -1l ) ) ).getPort() );
                                reqJsonObject.put( "SYSLOG_PROTOCOL", ManageSyslogListenerPort.getDefaultPortPair( Long.valueOf( reqJsonObject.optLong( "COLLECTOR_ID", -1l ) ) ).getProtocol() );
                                // addValidDevice sets LOGSOURCE_INFO on reqJsonObject itself, so
                                // this call changes the caller's request object.
                                status = addValidDevice( new JSONArray( selectedDevice ), reqJsonObject, responseBuilder, accessControl );
                            }
                        else
                            {
                                return status;
                            }
                        // Walks all given devices, not only the selected ones. Each device without
                        // a category or with category Unix adds its findID result, which is the
                        // empty string when no host matches. If an exception occurs earlier,
                        // unixIds is never added to the response.
                        for ( int index = 0; index < deviceDetails.length(); index++ )
                            {
                                JSONObject device = deviceDetails.getJSONObject( index );
                                if ( !device.has( "DEVICE_CATEGORY" ) || ( (String)device.get( "DEVICE_CATEGORY" ) ).equals( "Unix" ) )
                                    {
                                        unixids.put( findID( device.getString( "NAME" ) ) );
                                    }
                            }
                        responseBuilder.addKeyPair( "unixIds", unixids );

                    }
                catch ( Exception e )
                    {
                        e.printStackTrace();
                    }

                return status;
            }

        /**
         * Fills selectedDevice in place through DeviceCategoryHandler; the caller passes an empty
         * list and reads it afterwards.
         */
        public static void getSelectedDevice( String vendorArr[], JSONArray deviceDetails, ArrayList<JSONObject> selectedDevice ) throws JSONException
            {
                DeviceCategoryHandler.getCategoryFromVendor( vendorArr, deviceDetails, selectedDevice );
            }

        /**
         * Builds a new request holding NAME and TYPE from the stored device with the given ID,
         * plus SYSLOG_PORT, SYSLOG_PROTOCOL and DEVICE_ID copied from the request. DEVICE_ID comes
         * from the request, not from the deviceID argument. A non-numeric deviceID throws
         * NumberFormatException, and missing request keys throw JSONException.
         */
        public static JSONObject getModifiedSyslogUpdateRequest(JSONObject reqJsonObject, String deviceID) throws JSONException, DataAccessException 
            {
                JSONObject modifiedRequest = new JSONObject();
                Long deviceId = Long.parseLong(deviceID);
                DataObject dataObject = DeviceUtil.getDeviceDetailsDO(deviceId); 
                modifiedRequest.put("NAME", dataObject.getFirstValue("ELANetworkNodeInfo", "NAME"));
                modifiedRequest.put("TYPE", dataObject.getFirstValue("HostDetails", "TYPE"));
                modifiedRequest.put("SYSLOG_PORT", reqJsonObject.get("SYSLOG_PORT"));
                modifiedRequest.put("SYSLOG_PROTOCOL", reqJsonObject.get("SYSLOG_PROTOCOL"));
                modifiedRequest.put("DEVICE_ID", reqJsonObject.get("DEVICE_ID"));
                // Credentials are copied only when USERNAME is present, and then PASSWORD must be
                // present too, since get throws for a missing key.
                if(reqJsonObject.has("USERNAME")) {
                        modifiedRequest.put("USERNAME", reqJsonObject.get("USERNAME"));
                        modifiedRequest.put("PASSWORD", reqJsonObject.get("PASSWORD"));
                    }
                return modifiedRequest;
            }

    }
