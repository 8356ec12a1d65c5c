/* Stand-in for the maker's persistence layer: what the live database says about a table (written from its callers in this project). */
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Columns (in table order) with their Java types and literal defaults, the primary key, the
 * AUTO_INCREMENT column and the foreign keys of one table, read once from information_schema of
 * the live database. It also hands out the generated keys of new rows: each reservation takes the
 * next value after the table's largest key, its AUTO_INCREMENT counter and every key reserved
 * before, so a key is readable before its row is written and the row is inserted with it.
 */
public final class TableMetaData {

	private static final Map<String, TableMetaData> CACHE = new ConcurrentHashMap<>();

	/**
	 * A foreign key of this table: its childColumns refer to parentColumns of parentTable.
	 */
	public static final class ForeignKey {

		public final String parentTable;

		public final String[] childColumns;

		public final String[] parentColumns;

		private ForeignKey(String parentTable, List<String> childColumns, List<String> parentColumns) {
			this.parentTable = parentTable;
			this.childColumns = childColumns.toArray(new String[0]);
			this.parentColumns = parentColumns.toArray(new String[0]);
		}
	}

	private final String tableName;

	private final List<String> columns = new ArrayList<>();

	private final Map<String, Class<?>> types = new HashMap<>();

	private final Map<String, Object> defaults = new HashMap<>();

	private final List<String> primaryKey = new ArrayList<>();

	private final List<ForeignKey> foreignKeys = new ArrayList<>();

	private String autoIncrement;

	private long nextKey;

	private int depth = -1;

	private TableMetaData(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @throws SQLException when the database has no such table (names are case sensitive)
	 */
	public static TableMetaData of(String tableName) throws SQLException {
		TableMetaData meta = CACHE.get(tableName);
		if (meta == null) {
			CACHE.putIfAbsent(tableName, load(tableName));
			meta = CACHE.get(tableName);
		}
		return meta;
	}

	private static TableMetaData load(String tableName) throws SQLException {
		TableMetaData meta = new TableMetaData(tableName);
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			try (PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_NAME, DATA_TYPE, COLUMN_DEFAULT, EXTRA FROM information_schema.COLUMNS"
					+ " WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY ORDINAL_POSITION")) {
				statement.setString(1, tableName);
				try (ResultSet result = statement.executeQuery()) {
					while (result.next()) {
						String column = result.getString(1);
						Class<?> type = javaType(result.getString(2).toLowerCase());
						meta.columns.add(column);
						meta.types.put(column, type);
						meta.defaults.put(column, literal(type, result.getString(3)));
						if (result.getString(4).toLowerCase().contains("auto_increment")) {
							meta.autoIncrement = column;
						}
					}
				}
			}
			if (meta.columns.isEmpty()) {
				throw new SQLException("Unknown table " + tableName);
			}
			try (PreparedStatement statement = connection.prepareStatement("SELECT CONSTRAINT_NAME, COLUMN_NAME, REFERENCED_TABLE_NAME, REFERENCED_COLUMN_NAME"
					+ " FROM information_schema.KEY_COLUMN_USAGE WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ? ORDER BY CONSTRAINT_NAME, ORDINAL_POSITION")) {
				statement.setString(1, tableName);
				try (ResultSet result = statement.executeQuery()) {
					String constraint = null;
					List<String> child = null;
					List<String> parent = null;
					String parentTable = null;
					while (result.next()) {
						if ("PRIMARY".equals(result.getString(1))) {
							meta.primaryKey.add(result.getString(2));
						} else if (result.getString(3) != null) {
							if (!result.getString(1).equals(constraint)) {
								if (constraint != null) {
									meta.foreignKeys.add(new ForeignKey(parentTable, child, parent));
								}
								constraint = result.getString(1);
								parentTable = result.getString(3);
								child = new ArrayList<>();
								parent = new ArrayList<>();
							}
							child.add(result.getString(2));
							parent.add(result.getString(4));
						}
					}
					if (constraint != null) {
						meta.foreignKeys.add(new ForeignKey(parentTable, child, parent));
					}
				}
			}
		}
		return meta;
	}

	/**
	 * The column types of the schema: BIGINT, INT, BOOLEAN (tinyint) and text.
	 */
	private static Class<?> javaType(String dataType) {
		switch (dataType) {
		case "bigint":
			return Long.class;
		case "int":
			return Integer.class;
		case "tinyint":
			return Boolean.class;
		default:
			return String.class;
		}
	}

	/**
	 * The value of a literal column default as information_schema shows it ('text', 12, NULL);
	 * null for no default or an expression.
	 */
	private static Object literal(Class<?> type, String text) {
		if (text == null || text.equalsIgnoreCase("NULL")) {
			return null;
		}
		if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
			return coerce(type, text.substring(1, text.length() - 1).replace("''", "'").replace("\\\\", "\\"));
		}
		try {
			return coerce(type, text);
		} catch (RuntimeException expression) {
			return null;
		}
	}

	/** The column names in table order. */
	public List<String> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/** The Java type of a column's values, null for a column the table lacks. */
	public Class<?> getType(String column) {
		return types.get(column);
	}

	/** The literal default of a column, null when it has none. */
	public Object getDefault(String column) {
		return defaults.get(column);
	}

	public List<String> getPrimaryKey() {
		return Collections.unmodifiableList(primaryKey);
	}

	/** The AUTO_INCREMENT column, or null. */
	public String getAutoIncrement() {
		return autoIncrement;
	}

	/** The foreign keys of this table (this table is their child). */
	public List<ForeignKey> getForeignKeys() {
		return Collections.unmodifiableList(foreignKeys);
	}

	/**
	 * 0 for a table that refers to no other table, otherwise one more than the deepest table it
	 * refers to; parents come before children when rows are inserted in this order.
	 */
	public int getDepth() throws SQLException {
		return depth(new HashSet<>());
	}

	private int depth(Set<String> visiting) throws SQLException {
		if (depth < 0) {
			int deepest = 0;
			visiting.add(tableName);
			for (ForeignKey foreignKey : foreignKeys) {
				if (!visiting.contains(foreignKey.parentTable)) {
					deepest = Math.max(deepest, of(foreignKey.parentTable).depth(visiting) + 1);
				}
			}
			visiting.remove(tableName);
			depth = deepest;
		}
		return depth;
	}

	/**
	 * Reserves the next value of the AUTO_INCREMENT column.
	 */
	public synchronized long reserveKey() throws SQLException {
		String sql = "SELECT (SELECT COALESCE(MAX(`" + autoIncrement + "`), 0) FROM `" + tableName + "`),"
				+ " (SELECT AUTO_INCREMENT FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = ?)";
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.setString(1, tableName);
			try (ResultSet result = statement.executeQuery()) {
				result.next();
				nextKey = Math.max(nextKey, Math.max(result.getLong(1) + 1, result.getLong(2)));
			}
		}
		return nextKey++;
	}

	/** A value made fit for a column of this table; values of unknown columns stay as they are. */
	public Object coerce(String column, Object value) {
		Class<?> type = types.get(column);
		return type == null ? value : coerce(type, value);
	}

	/**
	 * Converts a value to the given column type (Long, Integer, Boolean, else String); null stays null.
	 *
	 * @throws IllegalArgumentException when the value cannot be read as that type
	 */
	public static Object coerce(Class<?> type, Object value) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		try {
			if (type == Long.class) {
				return value instanceof Boolean ? Long.valueOf((Boolean) value ? 1 : 0) : value instanceof Number ? Long.valueOf(((Number) value).longValue()) : Long.valueOf(value.toString().trim());
			}
			if (type == Integer.class) {
				return value instanceof Boolean ? Integer.valueOf((Boolean) value ? 1 : 0) : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
			}
			if (type == Boolean.class) {
				if (value instanceof Number) {
					return ((Number) value).intValue() != 0;
				}
				String text = value.toString().trim();
				if (text.equalsIgnoreCase("true") || text.equals("1")) {
					return Boolean.TRUE;
				}
				if (text.equalsIgnoreCase("false") || text.equals("0")) {
					return Boolean.FALSE;
				}
				throw new IllegalArgumentException("Not a boolean: " + text);
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Not a " + type.getSimpleName() + ": " + value, e);
		}
		return value.toString();
	}
}
