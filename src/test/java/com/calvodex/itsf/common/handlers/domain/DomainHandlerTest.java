/*
 * Tests adding, updating and deleting a Windows domain against a fresh in-memory directory per
 * test, so domains never clash between tests or runs. Adding a domain starts background
 * discoveries of computers and of OUs and containers, and the tests poll for their results.
 * Discovered servers are then turned into devices, and deleting a domain is refused while it still
 * has devices.
 */
package com.calvodex.itsf.common.handlers.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.itsf.StartedProgram;
import com.calvodex.itsf.common.credential.HostCredential;
import com.calvodex.itsf.common.credential.HostCredentialHandler;
import com.calvodex.itsf.common.discovery.DiscoveryUtilHandler;
import com.calvodex.itsf.common.discovery.LocalDirectory;
import com.calvodex.itsf.common.logsource.device.config.DeviceOperations;
import com.calvodex.itsf.common.logsource.device.discovery.AddWindowsDeviceListener;
import com.calvodex.itsf.common.logsource.device.util.DeviceUtil;
import com.calvodex.itsf.common.network.node.cache.NodeCacheHandler;
import com.calvodex.itsf.common.util.UtilHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DomainHandlerTest
{
	/**
	 * Every domain is added with this credential built from nulls, so the tests rely only on the
	 * directory's anonymous access.
	 */
	private static final HostCredential NO_CREDENTIAL = HostCredentialHandler.getCustomCredential(null, null, null, null);

	@BeforeAll
	static void start() throws Exception
	{
		StartedProgram.start();
	}

	private static Long add(LocalDirectory directory, String... controllers) throws Exception
	{
		// The controller list is wrapped in an ArrayList because List.of is immutable.
		return DomainHandler.addDomain(directory.domain, new ArrayList<>(List.of(controllers)), NO_CREDENTIAL, null).getLong("DOMAIN_ID");
	}

	/**
	 * Waits for the discovery of that category that adding the domain started (3 computers, 7 OUs
	 * and containers) and returns its status message.
	 */
	private static String awaitDiscovery(Long domainID, int category) throws Exception
	{
		// 300 tries of 100 ms give the discovery about 30 seconds before the test fails.
		for (int tries = 0; tries < 300; tries++)
		{
			JSONObject status = DiscoveryUtilHandler.getObjectsDiscoveryStatus(1, category, domainID, Locale.ENGLISH);
			// A missing IN_PROGRESS counts as still running, and a finished status must also carry
			// its message before it is returned.
			if (!status.optBoolean("IN_PROGRESS", true) && status.has("STATUS_MESSAGE"))
			{
				return status.getString("STATUS_MESSAGE");
			}
			Thread.sleep(100);
		}
		throw new AssertionError("The discovery of category " + category + " did not end");
	}

	@Test
	void addedDomainIsDiscoveredAndItsServersBecomeDevices() throws Exception
	{
		LocalDirectory directory = new LocalDirectory();
		Long domainID = add(directory, directory.controller);
		assertEquals("3 object(s) discovered", awaitDiscovery(domainID, 3));
		assertEquals("2 object(s) discovered", awaitDiscovery(domainID, 7));

		JSONObject domain = ADSDomainHandler.getDomainDetails(directory.domain);
		// Of the three discovered computers, two are added as devices, and the node cache and
		// device table below reflect that.
		assertEquals(2, AddWindowsDeviceListener.checkAndaddDiscoveredServers(domain, new AtomicInteger(5)));
		assertEquals(2, DeviceUtil.getDomainDeviceIDs(domainID).length);
		assertEquals(domainID, NodeCacheHandler.getNetworkNodeInfo(domainID, null, directory.prefix + "-srv2").getDomainID());
		JSONObject workstation = new JSONObject().put("DEVICE_NAME", directory.prefix + "-ws1");
		// The workstation is not a device, yet its domain id is still filled in from the
		// discovered name.
		DeviceUtil.fillDiscoveredDomainInfo(workstation);
		assertEquals(domainID, workstation.getLong("DOMAIN_ID"));
		// The devices are deleted first because the domain delete below waits for them, as the
		// next test shows.
		DeviceOperations.deleteDevice(DeviceUtil.getDomainDeviceIDs(domainID), UtilHandler.getDefaultAdminUserID());
		DomainHandler.deleteDomain(domainID);
	}

	@Test
	void updateReplacesControllersAndDeleteWaitsForTheDomainsDevices() throws Exception
	{
		LocalDirectory directory = new LocalDirectory();
		Long domainID = add(directory, directory.controller);
		awaitDiscovery(domainID, 3);
		awaitDiscovery(domainID, 7);
		DomainHandler.updateDomain(directory.domain, new ArrayList<>(List.of("127.0.0.1:1", directory.controller)), NO_CREDENTIAL, null);
		JSONArray controllers = DomainHandler.getDCList(domainID);
		assertEquals(2, controllers.length());
		assertEquals("127.0.0.1:1", controllers.getJSONObject(0).getString("DOMAIN_CONTROLLER_NAME"));
		assertEquals("The domain controller could not be reached.", controllers.getJSONObject(0).getString("MESSAGE"));

		AddWindowsDeviceListener.checkAndaddDiscoveredServers(ADSDomainHandler.getDomainDetails(directory.domain), new AtomicInteger(1));
		// With servers still present as devices, this delete leaves the domain in place, so its
		// name still resolves.
		DomainHandler.deleteDomain(domainID);
		assertEquals(directory.domain, DomainHandler.getDomainName(domainID));
		DeviceOperations.deleteDevice(DeviceUtil.getDomainDeviceIDs(domainID), UtilHandler.getDefaultAdminUserID());
		DomainHandler.deleteDomain(domainID);
		// Once the devices are gone, the second delete removes the domain, and a details lookup
		// then fails with 7940.
		assertEquals(7940, assertThrows(BaseStatusCode.class, () -> DomainHandler.getDomainDetailsJSON(domainID)).getStatusCode());
	}

	@Test
	void emptyNameSilentControllerAndSecondAddAreRefused() throws Exception
	{
		LocalDirectory directory = new LocalDirectory();
		// An empty domain name and a controller that cannot be reached are both refused with 4097,
		// and neither leaves a domain stored.
		BaseStatusCode empty = assertThrows(BaseStatusCode.class,
				() -> DomainHandler.addDomain("", new ArrayList<>(List.of(directory.controller)), NO_CREDENTIAL, null));
		assertEquals(4097, empty.getStatusCode());
		assertEquals(4097, assertThrows(BaseStatusCode.class, () -> add(directory, "127.0.0.1:1")).getStatusCode());
		assertFalse(ADSDomainHandler.checkDomainExists(directory.domain));

		Long domainID = add(directory, directory.controller);
		// Adding the same domain a second time is refused with 7681.
		assertEquals(7681, assertThrows(BaseStatusCode.class, () -> add(directory, directory.controller)).getStatusCode());
		// The discoveries started by the successful add are waited for before the domain is
		// deleted.
		awaitDiscovery(domainID, 3);
		awaitDiscovery(domainID, 7);
		DomainHandler.deleteDomain(domainID);
		assertTrue(ADSDomainHandler.getDomainDetailsFromID(domainID).isEmpty());
	}
}
