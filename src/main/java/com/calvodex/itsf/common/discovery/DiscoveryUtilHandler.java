/*
 * Exposes the discovery operations as static methods backed by a single DiscoveryUtilBase. That
 * implementation is fetched once, during class initialisation, from ObjectFactory under the key
 * "DISCOVERY_IMPL". Every static method forwards its arguments unchanged to the held
 * implementation and returns its result, so all callers share the one instance.
 */
package com.calvodex.itsf.common.discovery;

import com.calvodex.ads.fw.common.util.ObjectFactory;
import com.calvodex.itsf.common.database.DefaultValueProvider;
import com.calvodex.itsf.common.discovery.windows.WindowsAttributes;
import com.calvodex.itsf.common.discovery.windows.WindowsDiscovery;
import com.calvodex.itsf.common.executors.queue.CommonQueue;
import com.calvodex.itsf.common.io.file.writer.FileFieldsProcessor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class DiscoveryUtilHandler {
	
	/**
	 * Assigned once during class initialisation and never changed afterwards.
	 */
	private static final DiscoveryUtilBase DISCOVERY_ADAPTER;
	
	static {
		DiscoveryUtilBase bean = null;
			try {
				// The object returned by the factory is cast to DiscoveryUtilBase. A lookup
				// failure or a failed cast is caught, and its stack trace is printed.
				bean = (DiscoveryUtilBase)ObjectFactory.getInstance().getImpl("DISCOVERY_IMPL");
			}catch(Exception exp) {
							exp.printStackTrace();
			}finally {
				// Running in finally assigns the final field exactly once on every path. When the
				// lookup or cast failed, bean is still null, so the field is null.
				DISCOVERY_ADAPTER = bean;
			}
	}
	public static void startWindowsDiscoveryImpl(DiscoveryParameters traceAction,WindowsDiscovery windowsDiscoveryInstance) throws Exception
	{
		DISCOVERY_ADAPTER.startWindowsDiscoveryImpl(traceAction,windowsDiscoveryInstance);
	}
	public static Discovery getDiscoverClass(int typeOfDiscovery, DiscoveryParameters traceAction)
	{
		return 	DISCOVERY_ADAPTER.getDiscoverClass(typeOfDiscovery,traceAction);
	}
	
	public static void cancelDiscovery(String domainName)
	{
		DISCOVERY_ADAPTER.cancelDiscovery(domainName);
	}
	
	public static void setDomainDiscoveryStatus(boolean isCompleted)
	{
		DISCOVERY_ADAPTER.setDomainDiscoveryStatus(isCompleted);
	}
	
	public static JSONObject getObjectsDiscoveryStatus(int type, int category, long id, Locale locale)
	{
		return DISCOVERY_ADAPTER.getObjectsDiscoveryStatus(type,category,id,locale);
	}

	/**
	 * The defaulltValue argument is forwarded as the implementation's converter parameter.
	 */
	public static Object createListener(CommonQueue<FileFieldsProcessor> listForCsv,DefaultValueProvider defaulltValue, ArrayList<WindowsAttributes> attributeDetails)
	{
		return DISCOVERY_ADAPTER.createListener(listForCsv,defaulltValue,attributeDetails);
	}
	
	public static Boolean isCompleted(Object listener)
	{
		return DISCOVERY_ADAPTER.isCompleted(listener);
	}
	
}
