/*
 * Handles a domain reported by native discovery. It reads DOMAIN_NAME from the properties and
 * gathers the domain's controller list. If DomainHandler accepts the domain, that list goes into a
 * static map, keyed by the upper-cased name, while ADSDomainHandler.addDomainDetails runs and the
 * callback fires. The list is removed afterwards. The callback comes from the DiscoveryParameters
 * held in DomainDiscoveryTempCache, so that holder must be set before discovery for a callback to
 * run.
 */
package com.calvodex.itsf.common.discovery.windows.domain;

import com.calvodex.ads.fw.common.domain.ADSDomainHandler;
import com.calvodex.itsf.common.callback.CallBackArguments;
import com.calvodex.itsf.common.callback.CommonCallBack;
import com.calvodex.itsf.common.discovery.DiscoveryParameters;
import com.calvodex.itsf.common.handlers.domain.DomainHandler;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class DomainDiscoveryListener extends ADSDomainHandler {

	/**
	 * Keyed by the upper-cased domain name so that getDCCache finds an entry in any case, e.g.
	 * "corp.local" and "CORP.LOCAL" reach the same list.
	 */
	private static final Map<String, List<String>> DCCACHE = new ConcurrentHashMap<>();
	private static final Logger LOGGER = Logger.getLogger(DomainDiscoveryListener.class.getName());

	@Override
	public void addDetails(Properties prop) {
		
		String domainName = prop.getProperty("DOMAIN_NAME");
		
		List<String> domainControllerList=DomainHandler.collectDCListFromNativeProperties(prop,domainName);

		if (DomainHandler.checkISValidDomainFromNative(prop, domainControllerList)) {

			addDCCache(domainName, domainControllerList);

			try {
				ADSDomainHandler.addDomainDetails(prop, new boolean[] { false });
				chekDomainCallback(domainName);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			// Placed after the try/catch, so the entry is removed even when adding details or the
			// callback throws an Exception.
			clearDCCache(domainName);
		} else {
			LOGGER.info("Invalid domain recived from native, domain name : "+domainName);
		}

	}

	private void chekDomainCallback(String domainName) {
		DiscoveryParameters parameters = DomainDiscoveryTempCache.get();
		if (parameters != null && parameters.getCallBackInstance() != null) {
			CommonCallBack instance = parameters.getCallBackInstance();
			CallBackArguments arguments = parameters.getCallBackArgs();

			if (arguments == null) {
				arguments = new CallBackArguments();
			}

			arguments.put("domain_name", domainName);

			instance.callBack(arguments);
		}
	}

	public static void addDCCache(String domain, List<String> dc) {
		DCCACHE.put(domain.toUpperCase(), dc);
	}

	public static List<String> getDCCache(String domain) {
		return DCCACHE.get(domain.toUpperCase());
	}

	public static void clearDCCache(String domain) {
		DCCACHE.remove(domain.toUpperCase());
	}

}
