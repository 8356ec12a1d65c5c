/*
 * Loads one device's row by HOST_ID and turns it into a JSONObject for the client. The row comes
 * from three tables joined on their key columns: ELANetworkNodeInfo to Hosts on NODE_INFO_ID, and
 * Hosts to HostDetails on HOST_ID. The single method first builds and runs the query, then adds
 * encoding and time zone lists, and resolves credential, domain or workgroup user names through
 * HostCredentialHandler. Last, it copies every fetched column into the result. When no row
 * matches, it throws a BaseStatusCode rather than returning null.
 */
package com.calvodex.itsf.common.logsource.device.clientapi;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.util.ITSFImportUtils;
import com.calvodex.itsf.common.util.TimeZoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONObject;

/**
 * Communicates to DB regarding device details.
 */
public class DeviceDataSource
    {

        /**
         * Returns device details.
         * 
         * @param deviceID
         *            Long - HOST_ID of the device.
         * @param columnArrayList
         *            ArrayList - the columns to be selected.
         * @return JSONObject holding the selected columns and related details of the device.
         */
        public static JSONObject getDeviceDetails( Long deviceID, ArrayList<Column> columnArrayList ) throws Exception
            {
                SelectQuery selectQuery = new SelectQueryImpl( Table.getTable( "ELANetworkNodeInfo" ) );
                selectQuery.addJoin( new Join( "ELANetworkNodeInfo", "Hosts", new String[]
                    { "NODE_INFO_ID" }, new String[]
                    { "NODE_INFO_ID" }, Join.INNER_JOIN ) );
                selectQuery.addJoin( new Join( "Hosts", "HostDetails", new String[]
                    { "HOST_ID" }, new String[]
                    { "HOST_ID" }, Join.INNER_JOIN ) );

                // The criteria matches HOST_ID equal to deviceID; with the range of
                // one row below, at most one device comes back.
                Criteria criteria = new Criteria( Column.getColumn( "HostDetails", "HOST_ID" ), deviceID, QueryConstants.EQUAL );
                selectQuery.setCriteria( criteria );

                // The five key columns are selected in every case; the aliases HOST_ID_1 and
                // NODE_INFO_ID_1 set the Hosts.HOST_ID and ELANetworkNodeInfo.NODE_INFO_ID columns
                // apart from their same-named join partners.
                ArrayList<Column> columnList = new ArrayList<Column>();

                columnList.add( Column.getColumn( "HostDetails", "HOST_ID" ) );
                columnList.add( Column.getColumn( "HostDetails", "SLID" ) );
                columnList.add(Column.getColumn("Hosts", "HOST_ID", "HOST_ID_1"));
                columnList.add(Column.getColumn("Hosts", "NODE_INFO_ID"));
                columnList.add(Column.getColumn("ELANetworkNodeInfo", "NODE_INFO_ID", "NODE_INFO_ID_1"));
                // A null list picks the default column set below; a non-null list is appended
                // after the key columns, so a caller's list need not repeat them.
                if ( columnArrayList == null )
                    {					
                        columnList.add( Column.getColumn( "HostDetails", "TYPE" ) );
                        columnList.add( Column.getColumn( "ELANetworkNodeInfo", "NAME" ) );
                        columnList.add( Column.getColumn( "ELANetworkNodeInfo", "DISPLAYNAME" ) );
                        columnList.add( Column.getColumn( "ELANetworkNodeInfo", "IPADDRESS" ) );
                        columnList.add( Column.getColumn( "ELANetworkNodeInfo", "DOMAIN_ID" ) );
                        columnList.add( Column.getColumn( "ELANetworkNodeInfo", "WORKGROUP_ID" ) );
                        columnList.add( Column.getColumn( "Hosts", "DISPLAY_NAME" ) );
                        columnList.add( Column.getColumn( "HostDetails", "CREDENTIAL_ID" ) );
                        columnList.add( Column.getColumn( "HostDetails", "MON_INTERVAL" ) );
                        columnList.add( Column.getColumn( "HostDetails", "SYSLOG_PORT" ) );
                        columnList.add(Column.getColumn("HostDetails", "IMAGE"));
                        columnList.add( Column.getColumn( "HostDetails", "ENABLESSL" ) );
                        columnList.add(Column.getColumn("HostDetails", "ISINHERITED"));
                        columnList.add( Column.getColumn("HostDetails", "ENCODING")); 
                        columnList.add( Column.getColumn("HostDetails", "TIMEZONE"));
                    }
                else
                    {
                        columnList.addAll( columnArrayList );
                    }

                // The sort gives the one-row page a fixed order should more than one joined row
                // match.
                selectQuery.addSortColumn( new SortColumn( Column.getColumn( "HostDetails", "HOST_ID" ), true ) );

                selectQuery.addSelectColumns( columnList );

                LinkedList<HashMap<Column, Object>> result = DBDataSource.getRows( selectQuery, 0, 1 );
                
                if ( result.size() > 0 )
                    {

                        HashMap<Column, Object> hashMap = result.getFirst();
                        
                        Column type_colName = Column.getColumn("HostDetails", "TYPE");
                        // Calls toString on the TYPE value, so this relies on HostDetails.TYPE
                        // being among the selected columns; the default set includes it. The local
                        // category keeps the stored type, so the checks below still see, for
                        // example, "Application" after the row value is changed to "Unknown".
                        String category = hashMap.get(type_colName).toString();
                        
                        JSONObject deviceDetails = new JSONObject();

//                       Replace application category, which is a container of sub-nodes to Unknown category for better understanding at the client-side 
                        if(category.equals("Application")  || category.equals("Extended Application Syslog") || category.equals("Extended Application Windows")) hashMap.put(type_colName, "Unknown");

                        // Each of these is null when its column was not selected or holds no
                        // value, which sends the credential steps below to their else branches or
                        // skips them.
                        Object domainID = hashMap.get( Column.getColumn( "ELANetworkNodeInfo", "DOMAIN_ID" ) );
                        Object workgroupID = hashMap.get( Column.getColumn( "ELANetworkNodeInfo", "WORKGROUP_ID" ) );
                        Object credetialID = hashMap.get( Column.getColumn( "HostDetails", "CREDENTIAL_ID" ) );

                        //List of supported encodings
                        if(!category.equals("Extended Application Windows"))
                        {
                            // Skipped for "Extended Application Windows" devices, so their result
                            // carries none of these four keys from this block.
                            deviceDetails.put("SUPPORTED_ENCODINGS", ITSFImportUtils.getAllSupportedFileEncodings());
                            //TimeZone List
                            deviceDetails.put("TIME_ZONE_LIST", TimeZoneUtil.getTimeZoneListJsonArray());
                            //Encoding
                            deviceDetails.put("ENCODING", hashMap.get( Column.getColumn( "HostDetails", "ENCODING" )));
                            //Timezone
                            deviceDetails.put("TIMEZONE", hashMap.get( Column.getColumn( "HostDetails", "TIMEZONE" )));
                        }
                        // Any failure in the credential lookups is printed and swallowed, so the
                        // details are still returned; keys not yet put at that point, such as
                        // IS_DEFAULT_AUTHENTICATION when the first lookup throws, are then absent.
                        try
                            {
                                if ( credetialID != null )
                                    {
                                        HostCredential crd = HostCredentialHandler.getELACredential( (Long)credetialID );
                                        crd.resolveDomainAndUserName();
                                        // Stored under an ELACredentials.USERNAME column key so
                                        // that the copy loop below emits it as USERNAME, with the
                                        // domain joined to the user name.
                                        hashMap.put( Column.getColumn( "ELACredentials", "USERNAME" ), crd.getUserNameWithDomain() );//injecting domainName with username
                                        deviceDetails.put( "IS_DEFAULT_AUTHENTICATION", Boolean.TRUE );
                                    }
                                else
                                    {
                                        deviceDetails.put( "IS_DEFAULT_AUTHENTICATION", Boolean.FALSE );
                                    }

                                    // IBM AS/400 devices get neither domain nor workgroup details;
                                    // for others a domain ID wins over a workgroup ID, and at most
                                    // one of the two blocks runs.
                                    if(!category.equals("IBM AS/400"))
                                    {
                                        if ( domainID != null )
                                            {
                                                HostCredential crd = HostCredentialHandler.getCredentialFromDomainID( (Long)domainID );
                                                crd.resolveDomainAndUserName();
                                                // Only the plain user name is exposed here, unlike
                                                // the domain-qualified form used for the device
                                                // credential above.
                                                deviceDetails.put( "DOMAIN_DETAILS", new JSONObject().put( "USER_NAME", crd.getUserName() ) );
                                            }
                                        else if ( workgroupID != null )
                                            {
                                                HostCredential crd = HostCredentialHandler.getCredentialFromWrkGrupID( (Long)workgroupID );
                                                crd.resolveDomainAndUserName();
                                                deviceDetails.put( "WORKGROUP_DETAILS", new JSONObject().put( "USER_NAME", crd.getUserName() ) );
                                            }
                                    }
                            }
                        catch ( Exception exp )
                            {
                                exp.printStackTrace();
                            }
                       
                        // Runs last, so row values overwrite any earlier key of the same name,
                        // such as ENCODING and TIMEZONE. Keys are bare column names without the
                        // table, so columns whose getColumnName values match end on one JSON key;
                        // with org.json, putting a null value removes the key, so null columns are
                        // left out.
                        Set<Column> keySet = hashMap.keySet();
                        for ( Column column : keySet )
                            {
                                deviceDetails.put( column.getColumnName(), hashMap.get( column ) );
                            }

                        
                        return deviceDetails;
                    }
                // Reached when the joined query returns no row for deviceID, for example when the
                // HostDetails row has no matching Hosts or ELANetworkNodeInfo row.
                throw BaseStatusCode.getBaseStatusCode( 7940 );
            }

    }
