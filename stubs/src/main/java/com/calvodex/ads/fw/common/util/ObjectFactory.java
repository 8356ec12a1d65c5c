/* Stand-in for the maker's framework object factory: creates the product's pluggable implementations by key (written from its callers in this project). */
package com.calvodex.ads.fw.common.util;

import com.calvodex.ads.fw.common.feature.FeatureAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the implementation registered for a key. The registry is the classpath resource
 * /implementations.properties, one "KEY=fully.qualified.ClassName" a line; the class needs a public
 * constructor without arguments. Each key is created once and the same instance is handed out
 * afterwards.
 * Settings (service properties) come from the classpath resource /security.properties.
 */
public class ObjectFactory {

	private static final String REGISTRY = "/implementations.properties";
	private static final String SETTINGS = "/security.properties";

	private static final ObjectFactory INSTANCE = new ObjectFactory();

	private final Map<String, Object> instances = new ConcurrentHashMap<>();
	private Properties registry;
	private static Properties settings;

	private ObjectFactory() {
	}

	public static ObjectFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * The implementation registered for the key, created on first use.
	 *
	 * @throws IllegalStateException when the key is not registered or its class cannot be created
	 */
	public Object getImpl(String key) {
		Object impl = instances.get(key);
		if (impl == null) {
			// Created without a lock, since a constructor may itself ask for other keys; if two
			// threads create the same key at once, the first one stored is kept by both.
			Object created = createImpl(key);
			impl = instances.putIfAbsent(key, created);
			if (impl == null) {
				impl = created;
			}
		}
		return impl;
	}

	/**
	 * As {@link #getImpl(String)}. Every caller passes an empty options array: no option is set, so
	 * the shared instance is handed out.
	 */
	public Object getImpl(String key, boolean[] options) {
		return getImpl(key);
	}

	/**
	 * Tells which optional features are on: a feature is on when the settings hold
	 * "feature.NAME=true".
	 */
	public FeatureAdapter getFeatureAdapter() {
		return featureName -> Boolean.parseBoolean(getServiceProperty("feature." + featureName, "false"));
	}

	/**
	 * The value of a setting, or the default when it is not set.
	 */
	public static String getServiceProperty(String key, String defaultValue) {
		return getSettings().getProperty(key, defaultValue);
	}

	private Object createImpl(String key) {
		String className;
		try {
			className = getRegistry().getProperty(key);
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read " + REGISTRY, e);
		}
		if (className == null || className.trim().isEmpty()) {
			throw new IllegalStateException("No implementation registered for " + key + " in " + REGISTRY);
		}
		try {
			return Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			throw new IllegalStateException("Cannot create " + className.trim() + " for " + key, e);
		}
	}

	private synchronized Properties getRegistry() throws IOException {
		if (registry == null) {
			registry = load(REGISTRY);
		}
		return registry;
	}

	private static synchronized Properties getSettings() {
		if (settings == null) {
			try {
				settings = load(SETTINGS);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + SETTINGS, e);
			}
		}
		return settings;
	}

	private static Properties load(String resource) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = ObjectFactory.class.getResourceAsStream(resource)) {
			if (in == null) {
				throw new IOException(resource + " is not on the classpath");
			}
			properties.load(in);
		}
		return properties;
	}
}
