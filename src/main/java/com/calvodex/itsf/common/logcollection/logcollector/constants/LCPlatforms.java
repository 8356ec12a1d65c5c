/*
 * Names the supported collector platforms and converts between them and their ids and names in the
 * FIM_Platforms table, display OS names, device categories and host type criteria. The id lookups
 * query that table through the shared persistence handler, matching on ID or NAME. They return
 * null when no row matches or when the query throws, printing the stack trace in that case. Name
 * lookups fall back to WINDOWS for an unknown name, while the category lookup falls back to LINUX.
 */
package com.calvodex.itsf.common.logcollection.logcollector.constants;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.util.PersistenceHandler;

public enum LCPlatforms 
{
	WINDOWS ("windows"),
	LINUX ("linux"),
	;

	private String platFormName = null;

	private LCPlatforms (String platformName) 
	{
		this.platFormName = platformName;
	}

	/*
	 * Gets the LCPlatforms enum constant for the platform value
	 */
	public static LCPlatforms getLCPlatform (Long platformId)
	{
		try
		{
			String platformName = null;			
			DataObject doo  = PersistenceHandler.getPersistence().get
					("FIM_Platforms", new Criteria (Column.getColumn("FIM_Platforms", "ID"), platformId, QueryConstants.EQUAL));

			// No row for this id gives null rather than a guessed platform.
			if (doo.isEmpty())
			{
				return null;
			}

			Row fimPlatformRow = doo.getRow("FIM_Platforms" , (Row)null);

			if (fimPlatformRow == null)
			{
				return null;
			}

			platformName = (String) fimPlatformRow.get("NAME");

			// The stored NAME passes through getPlatform, so any name other than windows or linux
			// maps to WINDOWS.
			return getPlatform (platformName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/*
	 * Gets the platform id based on the LCPlatforms enum constant
	 */
	public Long getPlatformId ()
	{
		Long platformId = null;
		try
		{			
			DataObject doo  = PersistenceHandler.getPersistence().get
					("FIM_Platforms", new Criteria (Column.getColumn("FIM_Platforms", "NAME"), platFormName, QueryConstants.EQUAL));

			if (!doo.isEmpty())
			{
				Row fimPlatformRow = doo.getRow("FIM_Platforms" , (Row)null);
				if (fimPlatformRow != null)
				{
					platformId = (Long) fimPlatformRow.get("ID");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return platformId;
	}

	/*
	 * Gets the platform id from platform name string
	 */
	public static Long getPlatformId (String platformName)
	{
		Long platformId = null;
		try
		{
			// getPlatform returns null only for a null name, so any other name reaches the query,
			// which uses the name as passed rather than the enum's own name.
			LCPlatforms platform = LCPlatforms.getPlatform(platformName);
			
			if (platform == null) {
				return null;
			}
			
			DataObject doo  = PersistenceHandler.getPersistence().get
					("FIM_Platforms", new Criteria (Column.getColumn("FIM_Platforms", "NAME"), platformName, QueryConstants.EQUAL));

			if (!doo.isEmpty())
			{
				Row fimPlatformRow = doo.getRow("FIM_Platforms" , (Row)null);
				if (fimPlatformRow != null)
				{
					platformId = (Long) fimPlatformRow.get("ID");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return platformId;
	}

	/*
	 * Gets the platform enum for the given platform name string
	 */
	public static LCPlatforms getPlatform (String platformName)
	{
		if (platformName == null)
		{
			return null;
		}
		// Case-insensitive: "LINUX" and "Linux" both give LINUX.
		switch (platformName.toLowerCase())
		{
		case "windows" :
			return WINDOWS;
		case "linux" :
			return LINUX;
		}

		return WINDOWS; //Defaulting it to windows
	}

	/*
	 * Gets the default OS name based on the platform enum
	 */
	public String getDefOS()
	{
		switch (this)
		{
		case WINDOWS :
			return "Windows";
		case LINUX :
			return "Linux";

		}

		return null;
	}

	/*
	 * Gets the platform name string based on the platform enum
	 */
	public String getPlatFormName()
	{
		return platFormName;
	}


	public static Criteria getDefaultDeviceCriteria (LCPlatforms platform) {

		// A null platform throws NullPointerException at this switch. LINUX matches Extended
		// Application Syslog hosts or any host the syslog criteria match, and every other platform
		// matches Windows hosts.
		switch (platform)
		{
		case LINUX:
			Criteria crit = new Criteria (Column.getColumn("HostDetails", "TYPE"), "Extended Application Syslog", QueryConstants.EQUAL);
			crit = crit.or (DeviceUtil.getSyslogCriteria());
			return crit;
		case WINDOWS:
			//intentionally return default windows
		default:
			return new Criteria (Column.getColumn("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL);
		}

	}
	
	public String getDeviceCategory() {
		if (this == WINDOWS) {
			return "Windows";
		}
		
		return "Unix";
	}
	
	public static LCPlatforms getLCPlatform(String category) {
		
		// Exact match: only "Windows" gives WINDOWS; "windows", "Unix" or any other text gives
		// LINUX, and a null category throws NullPointerException.
		switch (category) {
		case "Windows" : 
			return WINDOWS;
		default:
			return LINUX;
		}
	}

}
