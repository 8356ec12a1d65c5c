/*
 * Fixed tuning values for a result dispatcher, exposed only through static getters. With no
 * setters the values keep their defaults, and the processor count is read from the JVM once, when
 * the class loads.
 */
package com.calvodex.itsf.common.constants;

public class ConfigConstants {

	private static int result_dispatcher_row_maxcache_size = 1000;
	private static int result_dispatcher_max_queuesize = 1000;
	private static int result_dispatcher_max_processors = Runtime.getRuntime().availableProcessors();
	private static long result_dispatcher_cold_processing_period = 3000;

	public static long getResult_dispatcher_cold_processing_period() {
		return result_dispatcher_cold_processing_period;
	}

	public static int getResult_dispatcher_max_queuesize() {
		return result_dispatcher_max_queuesize;
	}

	public static int getResult_dispatcher_max_processors() {
		return result_dispatcher_max_processors;
	}

	public static int getResult_dispatcher_row_maxcache_size() {
		return result_dispatcher_row_maxcache_size;
	}
}
