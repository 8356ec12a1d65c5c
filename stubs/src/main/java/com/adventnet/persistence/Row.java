/* Stand-in for the maker's persistence layer: one row of a table (written from its callers in this project). */
package com.adventnet.persistence;

import com.adventnet.db.api.TableMetaData;

import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A row of a table: its column values by name, each converted to the column's type when set. A
 * new row starts with the columns' literal defaults and, for a table with an AUTO_INCREMENT
 * column, a key reserved at once (so it can be read and copied into child rows before the row is
 * written). A row read from or written to the database remembers those stored values, so that an
 * update writes only what changed and finds the row by its stored primary key.
 */
public class Row {

	private final String tableName;

	private final TableMetaData meta;

	private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

	/** Columns the caller set on this row since it was last stored. */
	private final Set<String> setColumns = new LinkedHashSet<>();

	/** The values as last read from or written to the database; null for a new row. */
	private Map<String, Object> stored;

	public Row(String tableName) {
		this(tableName, metaOf(tableName));
		for (String column : meta.getColumns()) {
			values.put(column, meta.getDefault(column));
		}
		if (meta.getAutoIncrement() != null) {
			values.put(meta.getAutoIncrement(), reserveKey());
		}
	}

	private Row(String tableName, TableMetaData meta) {
		this.tableName = tableName;
		this.meta = meta;
	}

	private static TableMetaData metaOf(String tableName) {
		try {
			return TableMetaData.of(tableName);
		} catch (SQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private Long reserveKey() {
		try {
			return meta.reserveKey();
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot reserve a key of " + tableName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A row as read from the database, or null when all its key columns are null (the missing side
	 * of a LEFT JOIN).
	 */
	static Row read(String tableName, Map<String, Object> columnValues) {
		TableMetaData meta = metaOf(tableName);
		List<String> key = meta.getPrimaryKey().isEmpty() ? new ArrayList<>(columnValues.keySet()) : meta.getPrimaryKey();
		if (key.stream().allMatch(column -> columnValues.get(column) == null)) {
			return null;
		}
		Row row = new Row(tableName, meta);
		columnValues.forEach((column, value) -> row.values.put(column, meta.coerce(column, value)));
		row.markStored();
		return row;
	}

	public String getTableName() {
		return tableName;
	}

	public Object get(String columnName) {
		return values.get(columnName);
	}

	/**
	 * @throws IllegalArgumentException when the value cannot be read as the column's type
	 */
	public void set(String columnName, Object value) {
		values.put(columnName, meta.coerce(columnName, value));
		setColumns.add(columnName);
	}

	/** The column names of this row in table order. */
	public List<String> getColumns() {
		return new ArrayList<>(values.keySet());
	}

	/** The non-null values by column name. */
	public JSONObject getAsJSON() {
		JSONObject json = new JSONObject();
		values.forEach((column, value) -> {
			if (value != null) {
				json.put(column, value);
			}
		});
		return json;
	}

	boolean isNew() {
		return stored == null;
	}

	void markStored() {
		stored = new LinkedHashMap<>(values);
		setColumns.clear();
	}

	void generateKey() {
		if (meta.getAutoIncrement() != null && values.get(meta.getAutoIncrement()) == null) {
			values.put(meta.getAutoIncrement(), reserveKey());
		}
	}

	/** Takes the values of a stored row, or those the caller set on a new row. */
	void copyFrom(Row other) {
		for (String column : other.isNew() ? other.setColumns : other.values.keySet()) {
			values.put(column, other.values.get(column));
			setColumns.add(column);
		}
	}

	/** The columns to write when the row is inserted: all set or non-null ones. */
	Map<String, Object> insertValues() {
		Map<String, Object> insert = new LinkedHashMap<>();
		values.forEach((column, value) -> {
			if (value != null || setColumns.contains(column)) {
				insert.put(column, value);
			}
		});
		return insert;
	}

	/** The columns whose values differ from the stored ones. */
	Map<String, Object> changedValues() {
		Map<String, Object> changed = new LinkedHashMap<>();
		values.forEach((column, value) -> {
			if (!stored.containsKey(column) || !java.util.Objects.equals(value, stored.get(column))) {
				changed.put(column, value);
			}
		});
		return changed;
	}

	/**
	 * The values that find this row: a stored row by its stored primary key (all stored values for
	 * a table without one); a new row by its primary key if the caller set all of it, else by the
	 * columns the caller set.
	 */
	Map<String, Object> identity() {
		List<String> key = meta.getPrimaryKey();
		Map<String, Object> identity = new LinkedHashMap<>();
		if (stored != null) {
			for (String column : key.isEmpty() ? stored.keySet() : key) {
				identity.put(column, stored.get(column));
			}
		} else {
			for (String column : !key.isEmpty() && setColumns.containsAll(key) ? key : setColumns) {
				identity.put(column, values.get(column));
			}
		}
		return identity;
	}

	/**
	 * Equal for rows of one table with the same primary key (the same values without one); null
	 * while part of the primary key is null.
	 */
	List<Object> key() {
		List<Object> key = new ArrayList<>();
		key.add(tableName);
		for (String column : meta.getPrimaryKey().isEmpty() ? values.keySet() : meta.getPrimaryKey()) {
			if (values.get(column) == null && !meta.getPrimaryKey().isEmpty()) {
				return null;
			}
			key.add(values.get(column));
		}
		return key;
	}

	@Override
	public String toString() {
		return tableName + values;
	}
}
