package com.calvodex.itsf.common.logcollection;

import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.logcollection.logcollector.ITSFLogCollectorUtil;
import com.calvodex.itsf.common.logcollection.logcollector.LCCommonDataProvider;
import com.calvodex.itsf.common.logcollection.logcollector.LogCollectorDetails;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCConfigurationType;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LCPlatforms;
import com.calvodex.itsf.common.logcollection.logcollector.constants.LogCollectorStatus;
import com.calvodex.itsf.common.logsource.LogSourceConfigHandler;
import com.calvodex.itsf.common.network.node.cache.NetworkNodeInfo;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import org.json.JSONObject;

/**
 * Collectors and devices for the log collector tests, made inside the started program with names
 * unique to the run.
 */
public final class LogCollectorFixtures
{
	private LogCollectorFixtures()
	{
	}

	/**
	 * The run's unique part keeps names from meeting those of other tests and runs.
	 */
	public static String unique(String prefix)
	{
		return prefix + "-" + StartedProgram.unique();
	}

	public static LogCollectorDetails register() throws Exception
	{
		return register(unique("lc"), LogCollectorStatus.INSTALLSCHEDULED);
	}

	/**
	 * Registers a remote Windows collector on a new node of that name, as an agent's first
	 * request does.
	 */
	public static LogCollectorDetails register(String name, LogCollectorStatus status) throws Exception
	{
		// Every fixture starts the program itself, so it also works as a test's first call.
		StartedProgram.start();
		NetworkNodeInfo node = new NetworkNodeInfo();
		node.setName(name);
		LogCollectorDetails collector = new LogCollectorDetails();
		// The collector's device is the node just created under that name.
		collector.setDeviceInfo(NodeCacheHandler.createNetworkNodeInfo(node));
		collector.setCollectorType(LCCommonDataProvider.getRemoteNativeCollectorTypeID());
		collector.setCollectorStatus(status);
		collector.setIntallType(LCConfigurationType.HTTPREQUEST);
		collector.setPlatFormId(LCPlatforms.WINDOWS.getPlatformId());
		ITSFLogCollectorUtil.createNewLogCollector(collector);
		return collector;
	}

	/**
	 * Adds a device of the category, collected by the collector (null: the category's default
	 * collector), and returns its id.
	 */
	public static Long addDevice(String category, Long collectorId) throws Exception
	{
		StartedProgram.start();
		JSONObject device = LogSourceConfigHandler.createJSON(unique("dev"), 1);
		// Without COLLECTOR_ID addNewDevice picks the collector itself.
		if (collectorId != null)
		{
			device.put("COLLECTOR_ID", collectorId);
		}
		return LogSourceConfigHandler.addNewDevice(device, category, UtilHandler.getDefaultAdminUserID()).getConfiguredDeviceID();
	}
}
