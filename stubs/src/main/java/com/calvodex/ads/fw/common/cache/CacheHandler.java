/* Stand-in for the maker's framework cache: named values kept in memory for the life of the server (written from its callers in this project). */
package com.calvodex.ads.fw.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHandler {

	private static final Map<String, Object> CACHES = new ConcurrentHashMap<>();

	/**
	 * The value cached under the name, or null.
	 */
	public static Object get(String name) {
		return CACHES.get(name);
	}

	/**
	 * Caches the value under the name, replacing any earlier one.
	 */
	public static void put(String name, Object value) {
		CACHES.put(name, value);
	}

	public static void removeCache(String name) {
		CACHES.remove(name);
	}

	/**
	 * Registers the map as the cache of that name and returns it; when the name is already taken,
	 * the map cached earlier is returned instead.
	 */
	public static Map<?, ?> createCache(String name, Map<?, ?> cache) {
		Object existing = CACHES.putIfAbsent(name, cache);
		return (existing instanceof Map) ? (Map<?, ?>) existing : cache;
	}
}
