/*
 * Resolves log format names to IDs through a map kept in CacheHandler under LOGFORMATSCACHE.
 * LogFormatHandler is queried only on a miss, and the result is then stored. Lookups from ID to
 * name skip the cache and call a handler directly.
 */
package com.calvodex.itsf.common.logsource.constants;

import com.calvodex.ads.fw.common.cache.CacheHandler;
import com.calvodex.itsf.common.factory.ITSFLogFormatsHandler;
import com.calvodex.itsf.common.logsource.logformat.LogFormatHandler;

import java.util.HashMap;

/**
 * The class provides utility methods for Log Formats that are added to ITSF
 *
 */
public class LogFormats {
 
	public static Long getFormatID(String formatName) {
		// A null name or a missing map counts as a miss, so the first request for a name such as
		// Windows reaches LogFormatHandler.
		Long formatID = collectFromCache(formatName);
		if(formatID == null) {
			formatID = LogFormatHandler.getFormatID(formatName);
			// A null ID is not stored, so a name the handler cannot resolve is looked up again on
			// every call.
			addToCache(formatName, formatID);
		}
		return formatID;
	}

	/**
	 * @param formatID The id of the log format
	 * @return The log format
	 */
	public static String getFormat(Long formatID) {
		 return LogFormatHandler.getFormatName(formatID);
	}
	/**
	 * This overload takes the ID as a String and asks ITSFLogFormatsHandler rather than
	 * LogFormatHandler.
	 */
	public static String getFormat(String formatID) {
		return ITSFLogFormatsHandler.getFormat(formatID);
	}

	private static Long collectFromCache(String formatName) {
		if (formatName != null) {
			HashMap<String, Long> formatsMap = (HashMap<String, Long>) CacheHandler.get("LOGFORMATSCACHE");
			if (formatsMap != null) {
				Long formatID = formatsMap.get(formatName);
				if (formatID != null)
					return formatID;
			}
		}
		return null;
	}

	private static void addToCache(String formatName, Long formatID) {
		if (formatName != null && formatID != null) {
			HashMap<String, Long> formatsMap = (HashMap<String, Long>) CacheHandler.get("LOGFORMATSCACHE");
			// With nothing cached yet, a fresh map is created and then stored by the put below.
			if (formatsMap == null)
				formatsMap = new HashMap<>();
			formatsMap.put(formatName, formatID);
			CacheHandler.put("LOGFORMATSCACHE", formatsMap);
		}
	}
}
