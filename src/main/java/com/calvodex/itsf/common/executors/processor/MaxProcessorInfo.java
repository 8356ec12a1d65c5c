/*
 * Holds fixed worker-thread limits for several tasks, read through static getters; only
 * jdkapi_schedule_static can be overridden, once at class load, from worker-thread configuration.
 */
package com.calvodex.itsf.common.executors.processor;

import com.calvodex.itsf.common.util.ITSFCommonUtil;

public final class MaxProcessorInfo  {
	private static int ipvalidator_static = 2;
	private static int dbdump_dynamic = 1;
	private static int windows_discovery_fileio_dynamic = 1;	
	private static int jdkapi_schedule_static = 5 ;
	private static int jdkapi_schedule_static_cannow = 3 ;
	
	
	public static int getJdkapi_schedule_static() {
		return jdkapi_schedule_static;
	}

	public static int getIpvalidator_static() {
		return ipvalidator_static;
	}
	
	public static int getDbdump_dynamic() {
		return dbdump_dynamic;
	}

	public static int getWindows_discovery_fileio_dynamic() {
		return windows_discovery_fileio_dynamic;
	}

	public static int getJdkapi_schedule_static_cannow() { 
		return jdkapi_schedule_static_cannow;
	}
	
	

	static {
		init();
	}
	
	private static void init() {
		// A null result keeps the default of 5; a non-numeric value makes Integer.valueOf throw
		// NumberFormatException during static initialization.
		String jdkWorkerThreads = (String) ITSFCommonUtil.getWorkerThreadConfiguration("JDK_COLLECTOR_WORKER_THREADS");
		if (jdkWorkerThreads != null) {
			jdkapi_schedule_static = Integer.valueOf(jdkWorkerThreads);
		}
	}
}
