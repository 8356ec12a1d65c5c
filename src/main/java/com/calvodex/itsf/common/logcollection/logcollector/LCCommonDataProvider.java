/*
 * Keeps process-wide log collector settings in static fields: the type IDs of the three collector
 * categories, the default and in-built collector IDs, agent versions, sync intervals, timeouts,
 * access level and agent ID. The static initializer fills most of them once from
 * ELALogCollectorType, ELALogCollectors and the log collector configuration. If a step throws, the
 * exception is printed and every later field keeps its declared default. Several getters (native
 * and remote native type IDs, default native collector, in-built native collector) query the
 * database again on each call and overwrite the cached field, returning the last cached value if
 * the query fails. The JDK and remote native default collector IDs and the JDK type ID are only
 * set at class load.
 */
package com.calvodex.itsf.common.logcollection.logcollector;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCAgentAccessLevel;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.network.dns.inet.InetAddressHandler;
import com.calvodex.itsf.common.util.ITSFCommonUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.net.InetAddress;

public class LCCommonDataProvider
{
    /**
     * Collector IDs of the ISDEFAULT rows for each collector type; null until a matching row is
     * found.
     */
    private static Long defaultnativeCollectorID=null;
    private static Long defaultjdkCollectorID=null;
    private static Long defaultremoteNativeCollectorID=null;
    /**
     * Type IDs found by CATEGORY_IDENTITY in ELALogCollectorType; they stay null if initialization
     * fails before reading them.
     */
    private static Long nativeCollectorTypeID=null;
    private static Long jdkCollectortypeID=null;
    private static Long remoteNativeCollectorTypeID=null;



    /**
     * The native one is re-queried on every getInbuildNativeCollector call; the JDK one is cached
     * once a non-null value is found.
     */
    private static Long inbuildNativeCollector=null;
    private static Long inbuildJDKCollector=null;
    /**
     * Replaced at class load by the integer code in LCSYNC_AGENT_ACCESSLEVEL.
     */
    private static LCAgentAccessLevel accesslevel=LCAgentAccessLevel.NORESTRICTION;
    /**
     * 5*60 = 300 unless LCSYNC_AGENT_SYNCINTERVAL overrides it; returned for every collector type
     * except the native one.
     */
    private static long defSyncInterval=5*60L;
    private static long defSysEvtColSyncInterval=10L; //sync interval used for the native (system event) collector type

    /**
     * Read here when the class loads and read again in intializeCollectorConfig; the two base
     * versions are only read here and have no setter.
     */
    private static String winAgentVersion = UtilHandler.getWinAgentVersion();
    private static String linAgentVersion = UtilHandler.getLinAgentVersion();
    private static String newWinAgentBaseVersion = UtilHandler.getNewWinAgentBaseVersion();
    private static String newLinAgentBaseVersion = UtilHandler.getNewLinAgentBaseVersion();

    /**
     * Stays 1 when no ADSAgentConfiguration row matches AGENT_NAME.
     */
    private static Long adsAgentId = 1L;
    private static final String AGENT_NAME = "eventloganalyzeragent";


	/**
	 * Replaced by MACHINE_IDENTITY of the default native collector row when that row exists.
	 */
	private static Long localNativeCollectorNodeId = 1L;

    /**
     * CATEGORY_IDENTITY values that select the three rows of ELALogCollectorType.
     */
    public static final String LOCALNATIVECOLLECTOR="LOCALNATIVECOLLECTOR";
    public static final String LOCALJDKCOLLECTOR="LOCALJDKCOLLECTOR";
    public static final String REMOTENATIVECOLLECTOR="REMOTENATIVECOLLECTOR";

	/**
	 * 3*60 = 180 and 10*60*1000 = 600000; each is replaced only when its configuration value is
	 * non-null.
	 */
	private static int collectorTaskMaxWaitTime = 3*60;
    private static int remComTimeOut = 10*60*1000;

    /**
     * Runs once at class load; the exception is printed, not rethrown, so the class still loads
     * with whatever fields were set before the failure.
     */
    static
    {
        try {
            intializeCollectorConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every ELALogCollectorType row and picks the LOCALNATIVECOLLECTOR one in memory; on any
     * exception the previously cached ID is returned. LogCollectorDetails calls this for each new
     * instance.
     */
    public static Long getNativeCollectorTypeID()
    {
        try
        {
            DataObject dobj=(PersistenceHandler.getPersistence().get("ELALogCollectorType",(Criteria)null));
            Row localNativeType=dobj.getRow("ELALogCollectorType",new Criteria(Column.getColumn("ELALogCollectorType","CATEGORY_IDENTITY"),LOCALNATIVECOLLECTOR,QueryConstants.EQUAL));
            nativeCollectorTypeID=(Long)localNativeType.get("TYPE_ID");

        }catch(Exception e){e.printStackTrace();}
        return nativeCollectorTypeID;
    }

    /**
     * Value from class load only; no refresh.
     */
    public static Long getJdkCollectortypeID()
    {
        return jdkCollectortypeID;
    }

    /**
     * Same lookup as getNativeCollectorTypeID but for REMOTENATIVECOLLECTOR.
     */
    public static Long getRemoteNativeCollectorTypeID()
    {
        try
        {
            DataObject dobj=(PersistenceHandler.getPersistence().get("ELALogCollectorType",(Criteria)null));
            Row remoteNativeType=dobj.getRow("ELALogCollectorType",new Criteria(Column.getColumn("ELALogCollectorType","CATEGORY_IDENTITY"),REMOTENATIVECOLLECTOR,QueryConstants.EQUAL));
            remoteNativeCollectorTypeID=(Long)remoteNativeType.get("TYPE_ID");

        }catch(Exception e){e.printStackTrace();}
        return remoteNativeCollectorTypeID;
    }

    /**
     * Fetches all ISDEFAULT rows, then filters them in memory by the freshly read native type ID;
     * if no row matches, the earlier ID is kept.
     */
    public static Long getDefaultnativeCollectorID()
    {
        try
        {
            Criteria defaultFlag = new Criteria((Column.getColumn("ELALogCollectors","ISDEFAULT")),Boolean.TRUE,QueryConstants.EQUAL);
            nativeCollectorTypeID=getNativeCollectorTypeID();
            Criteria nativetype = new Criteria((Column.getColumn("ELALogCollectors","TYPE_ID")),nativeCollectorTypeID,QueryConstants.EQUAL);
            DataObject dobj= PersistenceHandler.getPersistence().get("ELALogCollectors",defaultFlag);
            Row defaultNativeCollector = dobj.getRow("ELALogCollectors",nativetype);
            if(defaultNativeCollector !=null) {
                defaultnativeCollectorID = (Long) defaultNativeCollector.get("COLLECTOR_ID");
            }
        }catch (Exception e){e.printStackTrace();}

        return  defaultnativeCollectorID;
    }

    /**
     * Set only during class initialization.
     */
    public  static Long getDefaultJDKCollectorID(){
        return defaultjdkCollectorID;

    }
    public  static Long getDefaultremoteNativeCollectorID(){
        return defaultremoteNativeCollectorID;

    }




    public  static InetAddress getInbuildNativeCollectorDevice(){
        return InetAddressHandler.getLocalHost();
    }

    /**
     * Returns false only when an in-built native collector exists, its details are found, its ID
     * string differs (ignoring case) from collectorID, and it has a UUID. Example: in-built
     * collector 7 with a UUID gives false for "9" and true for "7"; without a UUID both give true.
     */
    public static Boolean isBaseCollector(String collectorID){
        Boolean isbaseCollector = true;
        if(getInbuildNativeCollector()!=null)
        {

            // Reads the field that the getInbuildNativeCollector call just above refreshed.
            LogCollectorDetails collectorDetails = ITSFLogCollectorUtil.getCollectorDetails(inbuildNativeCollector);
            if(collectorDetails !=null){
                if(collectorDetails.getCollector_id().toString().equalsIgnoreCase(collectorID)){
                    isbaseCollector = true;
                }else{
                    if(collectorDetails.getUuid() == null){
                        isbaseCollector = true;
                    }else{
                        isbaseCollector = false;
                    }
                }

             }else{
                isbaseCollector = true;

            }
        }
        return  isbaseCollector;
    }

    /**
     * Re-queries on every call using the current native type ID; on failure the earlier value is
     * returned.
     */
    public static Long getInbuildNativeCollector(){
        try {
             nativeCollectorTypeID= getNativeCollectorTypeID();
             Criteria inbuildNCollctr = new Criteria((Column.getColumn("ELALogCollectors","TYPE_ID")),nativeCollectorTypeID,QueryConstants.EQUAL);

            inbuildNativeCollector = getInbuildCollector(inbuildNCollctr);
            }catch (Exception exp){
            exp.printStackTrace();
        }
        return inbuildNativeCollector;
    }
    /**
     * Uses the JDK type ID from class load; the lookup repeats on each call while the result is
     * still null.
     */
    public static Long getInbuildJDKCollector(){
        try{

            if(inbuildJDKCollector==null){
                Criteria inbuildNCollctr = new Criteria((Column.getColumn("ELALogCollectors","TYPE_ID")),jdkCollectortypeID,QueryConstants.EQUAL);
                inbuildJDKCollector = getInbuildCollector(inbuildNCollctr);
            }
        }catch (Exception exp){
            exp.printStackTrace();
        }
        return inbuildJDKCollector;

    }

    /**
     * ANDs ISINBUILD = true onto the given type criteria and returns COLLECTOR_ID of the first
     * matching row, so only one in-built collector per type is used.
     */
    private static Long getInbuildCollector(Criteria inbuildNCollctr)
            throws DataAccessException
    {
        inbuildNCollctr = inbuildNCollctr.and(new Criteria((Column.getColumn("ELALogCollectors","ISINBUILD")),Boolean.TRUE,QueryConstants.EQUAL));
        DataObject dobj = PersistenceHandler.getPersistence().get("ELALogCollectors", inbuildNCollctr);
        return (Long)dobj.getFirstValue("ELALogCollectors","COLLECTOR_ID");
    }

    /**
     * Type IDs must be read before the type criteria are built. Each parseInt or parseLong below
     * throws on a missing or non-numeric value. For example, a missing LCSYNC_AGENT_ACCESSLEVEL
     * skips the sync interval, the version refresh and setAdsAgentId.
     */
    private static void intializeCollectorConfig() throws DataAccessException {
        DataObject dobj=(PersistenceHandler.getPersistence().get("ELALogCollectorType",(Criteria)null));
        Row localNativeType=dobj.getRow("ELALogCollectorType",new Criteria(Column.getColumn("ELALogCollectorType","CATEGORY_IDENTITY"),LOCALNATIVECOLLECTOR,QueryConstants.EQUAL));
        Row localJDKType=dobj.getRow("ELALogCollectorType",new Criteria(Column.getColumn("ELALogCollectorType","CATEGORY_IDENTITY"),LOCALJDKCOLLECTOR,QueryConstants.EQUAL));
        Row remoteNativeType=dobj.getRow("ELALogCollectorType",new Criteria(Column.getColumn("ELALogCollectorType","CATEGORY_IDENTITY"),REMOTENATIVECOLLECTOR,QueryConstants.EQUAL));
        nativeCollectorTypeID=(Long)localNativeType.get("TYPE_ID");
        jdkCollectortypeID=(Long)localJDKType.get("TYPE_ID");
        remoteNativeCollectorTypeID=(Long)remoteNativeType.get("TYPE_ID");

        Criteria defaultFlag = new Criteria((Column.getColumn("ELALogCollectors","ISDEFAULT")),Boolean.TRUE,QueryConstants.EQUAL);
        Criteria nativetype = new Criteria((Column.getColumn("ELALogCollectors","TYPE_ID")),nativeCollectorTypeID,QueryConstants.EQUAL);
        Criteria jdktype = new Criteria((Column.getColumn("ELALogCollectors","TYPE_ID")),jdkCollectortypeID,QueryConstants.EQUAL);
        Criteria remotenativeType = new Criteria(Column.getColumn("ELALogCollectors", "TYPE_ID"), remoteNativeCollectorTypeID, QueryConstants.EQUAL);

        // One query fetches all default collectors; the three rows are then picked from it by
        // type.
        dobj= PersistenceHandler.getPersistence().get("ELALogCollectors",defaultFlag);
        Row defaultNativeCollector = dobj.getRow("ELALogCollectors",nativetype);
        Row defaultJDKCollector = dobj.getRow("ELALogCollectors",jdktype);
        Row remoteNativeCollector = dobj.getRow("ELALogCollectors", remotenativeType);
        if(defaultNativeCollector!=null){
            defaultnativeCollectorID = (Long)defaultNativeCollector.get("COLLECTOR_ID");
            localNativeCollectorNodeId = (Long)defaultNativeCollector.get("MACHINE_IDENTITY");
        }
        if(defaultJDKCollector!=null){
            defaultjdkCollectorID = (Long)defaultJDKCollector.get("COLLECTOR_ID");
        }
        if(remoteNativeCollector!=null){
            defaultremoteNativeCollectorID = (Long)remoteNativeCollector.get("COLLECTOR_ID");
        }
        // These setters ignore null, so the 180 and 600000 defaults stay when the keys are absent.
        setCollectorTaskMaxWaitTime(ITSFCommonUtil.getLogCollectorConfiguration("LCTASK_WAIT_TIME"));
        setRemComTimeOut(ITSFCommonUtil.getLogCollectorConfiguration("LCTASK_REM_COM_TIMEOUT"));
        accesslevel=LCAgentAccessLevel.getLCAgentAccessLevel(Integer.parseInt((String)(ITSFCommonUtil.getLogCollectorConfiguration("LCSYNC_AGENT_ACCESSLEVEL"))));
        setDefSyncInterval(Long.parseLong((String)ITSFCommonUtil.getLogCollectorConfiguration("LCSYNC_AGENT_SYNCINTERVAL")));
        setWinAgentVersion(UtilHandler.getWinAgentVersion());
        setLinAgentVersion(UtilHandler.getLinAgentVersion());

		// Catches its own DataAccessException, so a failure here does not reach the static block.
		setAdsAgentId();
    }

    public static LCAgentAccessLevel getAccesslevel() {
        return accesslevel;
    }

    public static void setAccesslevel(LCAgentAccessLevel accesslevel) {
        LCCommonDataProvider.accesslevel = accesslevel;
    }

    public static long getDefSyncInterval() {
        return defSyncInterval;
    }
    /**
     * Refreshes the native type ID first. Null returns the general interval; the native type
     * returns defSysEvtColSyncInterval; any other type returns defSyncInterval. Example: if the
     * native type ID is 1, passing 1 gives 10, and passing 2 gives 300 unless the configuration
     * overrides it.
     */
    public static long getDefSyncInterval(Long collectorType) {
        nativeCollectorTypeID=getNativeCollectorTypeID();

        if(collectorType == null) {
            return getDefSyncInterval();
        }else if(collectorType.equals(nativeCollectorTypeID)){
            return defSysEvtColSyncInterval;
        }else {
            return defSyncInterval;
    	}

	}


    public static void setDefSyncInterval(long syncInt) {
        defSyncInterval = syncInt;
    }

    /**
     * Any platform other than WINDOWS, including one LCPlatforms does not recognise, gets the
     * Linux version.
     */
    public static String getversion(Long platformId)
    {
        if(LCPlatforms.getLCPlatform(platformId)==LCPlatforms.WINDOWS)
            return winAgentVersion;
        return linAgentVersion;
    }

    public static void setWinAgentVersion(String version){
        winAgentVersion = version;
    }

    public static void setLinAgentVersion(String version){
        linAgentVersion = version;
    }

    public static String getWinAgentVersion() {
        return winAgentVersion;
    }

    public static String getLinAgentVersion() {
        return linAgentVersion;
    }

	/**
	 * Parses toString() of the value, so a non-numeric entry throws NumberFormatException into the
	 * initializer.
	 */
	private static void setCollectorTaskMaxWaitTime(Object waitTime)
	{
		if(waitTime != null){
			collectorTaskMaxWaitTime = Integer.parseInt(waitTime.toString());
		}
	}

    public static int getCollectorTaskMaxWaitTime() {
        return collectorTaskMaxWaitTime;
    }

    private static void setRemComTimeOut(Object timeOut)
    {
        if(timeOut != null){
            remComTimeOut = Integer.parseInt(timeOut.toString());
        }
    }

    public static int getRemComTimeOut() {
        return remComTimeOut;
    }
	/**
	 * Takes a row from the ADSAgentConfiguration rows matching AGENT_NAME and keeps the previous
	 * ID when none match; public, so it can be re-run later to refresh the ID.
	 */
	public static void setAdsAgentId() {
		try {
			Criteria criteria = new Criteria(Column.getColumn("ADSAgentConfiguration", "AGENT_NAME"),AGENT_NAME, QueryConstants.EQUAL);
			DataObject dataObject = PersistenceHandler.getPersistence().get("ADSAgentConfiguration", criteria);
			Row row = dataObject.getRow("ADSAgentConfiguration");
			if (row != null) {
				adsAgentId = (Long) row.get("AGENT_ID");
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

    public static Long getAdsAgentId(){
		return adsAgentId;
    }
    /**
     * Same platform rule as getversion, using the base versions read at class load.
     */
    public static String getNewAgentBaseVersion(Long platformId){
        if(LCPlatforms.getLCPlatform(platformId)==LCPlatforms.WINDOWS)
            return newWinAgentBaseVersion;
        return newLinAgentBaseVersion;

    }

    /**
     * MACHINE_IDENTITY of the default native collector, or 1 if none was found at class load.
     */
    public static Long getLocalNativeCollectorNodeId() {
        return localNativeCollectorNodeId;
    }
}
