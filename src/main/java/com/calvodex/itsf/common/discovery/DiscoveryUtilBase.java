/*
 * Defines the operations a discovery implementation must supply. DiscoveryUtilHandler loads one
 * implementation and forwards its static calls here. The operations cover starting a Windows
 * discovery, picking a Discovery for a type, cancelling by domain name, reporting status as JSON,
 * and creating and polling a listener.
 */
package com.calvodex.itsf.common.discovery;

import com.calvodex.itsf.common.database.DefaultValueProvider;
import com.calvodex.itsf.common.discovery.windows.WindowsAttributes;
import com.calvodex.itsf.common.discovery.windows.WindowsDiscovery;
import com.calvodex.itsf.common.executors.queue.CommonQueue;
import com.calvodex.itsf.common.io.file.writer.FileFieldsProcessor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public interface DiscoveryUtilBase {

	public void startWindowsDiscoveryImpl(DiscoveryParameters traceAction,WindowsDiscovery windowsDiscoveryInstance) throws Exception;

	/**
	 * Returns the Discovery for the given type code. The parameters are passed along so the
	 * implementation can read its settings.
	 */
	public Discovery getDiscoverClass(int typeOfDiscovery, DiscoveryParameters traceAction);
	
	public void cancelDiscovery(String domainName);

	public void setDomainDiscoveryStatus(boolean isCompleted);

	public JSONObject getObjectsDiscoveryStatus(int type, int category, long id, Locale locale);

	/**
	 * The listener comes back as a plain Object, which callers later hand to isCompleted to poll
	 * its progress.
	 */
	public Object createListener(CommonQueue<FileFieldsProcessor> listForCsv,DefaultValueProvider converter, ArrayList<WindowsAttributes> list);

	public Boolean isCompleted(Object listener);

}
