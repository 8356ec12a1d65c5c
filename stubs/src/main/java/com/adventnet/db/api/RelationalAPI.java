/* Stand-in for the maker's persistence layer: connections to the database and plain queries (written from its callers in this project). */
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.PersistenceInitializer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands out connections to the database of the settings (db.url, db.username, db.password) from a
 * small pool: closing a handed-out connection gives it back. The first connection finds out
 * whether the database has any table; if it has none, the schema (resource /schema.sql) and the
 * seed rows (/seed.sql) are created first.
 */
public class RelationalAPI {

	private static final RelationalAPI INSTANCE = new RelationalAPI();

	private static final DBAdapter ADAPTER = new DBAdapter();

	private static final int MAX_IDLE = 8;

	private static final Deque<Connection> IDLE = new ArrayDeque<>();

	private static volatile boolean schemaReady;

	/**
	 * The database specific parts: here only the SQL generator for MariaDB.
	 */
	public static final class DBAdapter {

		private final SQLGenerator generator = new SQLGenerator();

		private DBAdapter() {
		}

		public SQLGenerator getSQLGenerator() {
			return generator;
		}
	}

	private RelationalAPI() {
	}

	public static RelationalAPI getInstance() {
		return INSTANCE;
	}

	public DBAdapter getDBAdapter() {
		return ADAPTER;
	}

	public Connection getConnection() throws SQLException {
		if (!schemaReady) {
			prepareSchema();
		}
		Connection connection;
		synchronized (IDLE) {
			connection = IDLE.poll();
		}
		if (connection != null && !connection.isValid(2)) {
			closeQuietly(connection);
			connection = null;
		}
		return lend(connection == null ? open() : connection);
	}

	/**
	 * Runs the query on the connection. Closing the DataSet also closes the connection.
	 */
	public DataSet executeQuery(SelectQuery query, Connection connection) throws QueryConstructionException, SQLException {
		return SQLGenerator.executeQuery(query, connection);
	}

	/**
	 * Runs the SQL text on the connection. Closing the DataSet also closes the connection.
	 */
	public DataSet executeQuery(String sql, Connection connection) throws SQLException {
		return SQLGenerator.executeQuery(sql, connection);
	}

	private static Connection open() throws SQLException {
		Properties props = PersistenceInitializer.getDefaultDBProps();
		return DriverManager.getConnection(props.getProperty("url"), props.getProperty("username"), props.getProperty("password"));
	}

	/**
	 * A view of the connection whose close() gives it back to the pool (once) instead of closing it.
	 */
	private static Connection lend(Connection connection) {
		AtomicBoolean closed = new AtomicBoolean();
		return (Connection) Proxy.newProxyInstance(RelationalAPI.class.getClassLoader(), new Class<?>[] { Connection.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "close":
				if (closed.compareAndSet(false, true)) {
					giveBack(connection);
				}
				return null;
			case "isClosed":
				return closed.get() || connection.isClosed();
			default:
				if (closed.get()) {
					throw new SQLException("Connection is closed");
				}
				try {
					return method.invoke(connection, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	private static void giveBack(Connection connection) {
		try {
			if (connection.isClosed()) {
				return;
			}
			if (!connection.getAutoCommit()) {
				connection.rollback();
				connection.setAutoCommit(true);
			}
			synchronized (IDLE) {
				if (IDLE.size() < MAX_IDLE) {
					IDLE.push(connection);
					return;
				}
			}
		} catch (SQLException e) {
			// a broken connection is not given back
		}
		closeQuietly(connection);
	}

	private static void closeQuietly(Connection connection) {
		try {
			connection.close();
		} catch (SQLException e) {
			// nothing to give back
		}
	}

	/**
	 * Creates the schema and seed rows when the database has no table yet.
	 */
	private static synchronized void prepareSchema() throws SQLException {
		if (schemaReady) {
			return;
		}
		try (Connection connection = open(); Statement statement = connection.createStatement()) {
			boolean empty;
			try (ResultSet result = statement.executeQuery("SELECT COUNT(*) FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()")) {
				empty = result.next() && result.getLong(1) == 0;
			}
			if (empty) {
				runScript(statement, "/schema.sql");
				runScript(statement, "/seed.sql");
			}
		}
		schemaReady = true;
	}

	/**
	 * Runs the statements of a classpath resource; a statement ends with ';' at the end of a line,
	 * and lines starting with "--" between statements are skipped.
	 */
	private static void runScript(Statement statement, String resource) throws SQLException {
		InputStream in = RelationalAPI.class.getResourceAsStream(resource);
		if (in == null) {
			throw new SQLException("Missing resource " + resource);
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			StringBuilder sql = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				if (sql.length() == 0 && (trimmed.isEmpty() || trimmed.startsWith("--"))) {
					continue;
				}
				sql.append(line).append('\n');
				if (trimmed.endsWith(";")) {
					execute(statement, sql.substring(0, sql.lastIndexOf(";")), resource);
					sql.setLength(0);
				}
			}
			if (sql.toString().trim().length() > 0) {
				execute(statement, sql.toString(), resource);
			}
		} catch (IOException e) {
			throw new SQLException("Cannot read " + resource, e);
		}
	}

	private static void execute(Statement statement, String sql, String resource) throws SQLException {
		try {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new SQLException(resource + ": " + e.getMessage() + " in: " + sql, e.getSQLState(), e.getErrorCode(), e);
		}
	}
}
