/* Stand-in for the maker's persistence layer: the database settings (written from its callers in this project). */
package com.adventnet.persistence;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * The database settings from the resource /security.properties: url, username and password (keys
 * db.url, db.username, db.password), and DBName "mysql" (MariaDB speaks the MySQL dialect).
 */
public class PersistenceInitializer {

	public static Properties getDefaultDBProps() {
		Properties settings = new Properties();
		try (InputStream in = PersistenceInitializer.class.getResourceAsStream("/security.properties")) {
			if (in == null) {
				throw new IllegalStateException("Missing resource /security.properties");
			}
			settings.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Properties props = new Properties();
		props.setProperty("url", settings.getProperty("db.url"));
		props.setProperty("username", settings.getProperty("db.username"));
		props.setProperty("password", settings.getProperty("db.password"));
		props.setProperty("DBName", "mysql");
		return props;
	}

	/** A value of {@link #getDefaultDBProps()}, e.g. "DBName". */
	public static String getConfigurationValue(String name) {
		return getDefaultDBProps().getProperty(name);
	}
}
