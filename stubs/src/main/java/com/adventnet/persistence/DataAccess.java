/* Stand-in for the maker's persistence layer: reads and writes of rows over JDBC (written from its callers in this project). */
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.TableMetaData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads rows into DataObjects and writes DataObjects back, each write in one transaction:
 * deletions first (the schema's ON DELETE CASCADE removes dependent rows), then new rows (tables
 * referred to before the tables referring to them), then changed rows.
 */
public class DataAccess {

	public static DataObject constructDataObject() {
		return new DataObject();
	}

	/**
	 * Reserves the row's generated key if it has none.
	 */
	public static void generateValues(Row row) throws DataAccessException {
		try {
			row.generateKey();
		} catch (IllegalStateException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/**
	 * The whole rows of the query's selected tables ("*" of no table: all of them, none selected:
	 * all of them), in the query's order.
	 */
	public static DataObject get(SelectQuery query) throws DataAccessException {
		DataObject dataObject = new DataObject();
		dataObject.addLinks(SQLGenerator.links(query));
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			SQLGenerator.Sql sql = SQLGenerator.select(query, true, false);
			Map<String, List<Integer>> columnsOfAlias = new LinkedHashMap<>();
			for (int i = 0; i < sql.aliases.size(); i++) {
				columnsOfAlias.computeIfAbsent(sql.aliases.get(i), alias -> new ArrayList<>()).add(i);
			}
			try (PreparedStatement statement = connection.prepareStatement(sql.getText())) {
				SQLGenerator.bind(statement, sql.params);
				try (ResultSet result = statement.executeQuery()) {
					while (result.next()) {
						Map<String, Row> line = new HashMap<>();
						for (Map.Entry<String, List<Integer>> entry : columnsOfAlias.entrySet()) {
							Map<String, Object> values = new LinkedHashMap<>();
							for (int index : entry.getValue()) {
								values.put(sql.columns.get(index), result.getObject(index + 1));
							}
							Row row = Row.read(sql.tables.get(entry.getKey()), values);
							if (row != null) {
								line.put(entry.getKey(), dataObject.addRead(row));
							}
						}
						dataObject.addLine(line);
					}
				}
			}
		} catch (SQLException | QueryConstructionException | IllegalArgumentException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		return dataObject;
	}

	/**
	 * The rows of the table matching the condition (all with null); the condition may name columns
	 * of other tables, which are joined along foreign keys.
	 */
	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return get(List.of(tableName), criteria);
	}

	/**
	 * The rows of the first table matching the condition with the rows of the other tables related
	 * to them, the tables LEFT JOINed along the foreign keys between them.
	 */
	static DataObject get(List<String> tableNames, Criteria criteria) throws DataAccessException {
		return get(query(tableNames, null, true, criteria));
	}

	/**
	 * The rows of the table equal to the row in the columns that find it (see Row).
	 */
	static DataObject get(String tableName, Row row) throws DataAccessException {
		return get(tableName, criteria(tableName, row.identity()));
	}

	/**
	 * A query of the tables joined along the foreign keys between them (each table joined to the
	 * first one before it that it is related to); leftJoins[i] tells whether table i is LEFT
	 * JOINed (without it, leftJoin tells for all). Tables named only by the condition are joined
	 * too but not selected.
	 */
	static SelectQuery query(List<String> tableNames, boolean[] leftJoins, boolean leftJoin, Criteria criteria) throws DataAccessException {
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableNames.get(0)));
		List<String> pending = new ArrayList<>(tableNames.subList(1, tableNames.size()));
		for (String table : SQLGenerator.tableAliases(criteria)) {
			if (!tableNames.contains(table)) {
				pending.add(table);
			}
		}
		for (Join join : joins(tableNames.get(0), pending, table -> {
			int index = tableNames.indexOf(table);
			return leftJoins != null && index > 0 ? leftJoins[index] : leftJoin;
		})) {
			query.addJoin(join);
		}
		for (String table : tableNames) {
			query.addSelectColumn(Column.getColumn(table, "*"));
		}
		query.setCriteria(criteria);
		return query;
	}

	private static List<Join> joins(String first, List<String> pending, java.util.function.Predicate<String> leftJoin) throws DataAccessException {
		List<Join> joins = new ArrayList<>();
		List<String> joined = new ArrayList<>(List.of(first));
		pending = new ArrayList<>(pending);
		while (!pending.isEmpty()) {
			Join next = null;
			for (String table : pending) {
				for (String from : joined) {
					String[][] columns = DataObject.foreignLink(from, table);
					if (columns != null) {
						next = new Join(from, table, columns[0], columns[1], leftJoin.test(table) ? Join.LEFT_JOIN : Join.INNER_JOIN);
						joined.add(table);
						pending.remove(table);
						break;
					}
				}
				if (next != null) {
					break;
				}
			}
			if (next == null) {
				throw new DataAccessException("No foreign key relates " + pending + " to " + joined);
			}
			joins.add(next);
		}
		return joins;
	}

	private static Criteria criteria(String tableName, Map<String, Object> values) {
		Criteria criteria = null;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Criteria equal = new Criteria(Column.getColumn(tableName, entry.getKey()), entry.getValue(), QueryConstants.EQUAL);
			criteria = criteria == null ? equal : criteria.and(equal);
		}
		return criteria;
	}

	/**
	 * Writes the object's deletions, new rows and changed rows; afterwards its rows count as
	 * stored, so a second update writes nothing.
	 */
	public static DataObject update(DataObject dataObject) throws DataAccessException {
		return write(dataObject, true);
	}

	/**
	 * Inserts the object's new rows.
	 */
	static DataObject add(DataObject dataObject) throws DataAccessException {
		return write(dataObject, false);
	}

	private static DataObject write(DataObject dataObject, boolean update) throws DataAccessException {
		List<Row> rows = dataObject.allRows();
		List<Row> inserts = new ArrayList<>();
		Map<String, Integer> depths = new HashMap<>();
		try {
			for (Row row : rows) {
				if (row.isNew()) {
					inserts.add(row);
					depths.put(row.getTableName(), TableMetaData.of(row.getTableName()).getDepth());
				}
			}
			inserts.sort(Comparator.comparing(row -> depths.get(row.getTableName())));
			try (Connection connection = RelationalAPI.getInstance().getConnection()) {
				connection.setAutoCommit(false);
				if (update) {
					for (Row row : dataObject.deletedRows()) {
						execute(connection, "DELETE FROM " + SQLGenerator.quote(row.getTableName()), Collections.emptyMap(), row.identity());
					}
				}
				for (Row row : inserts) {
					insert(connection, row);
				}
				if (update) {
					for (Row row : rows) {
						if (!row.isNew()) {
							Map<String, Object> changed = row.changedValues();
							if (!changed.isEmpty()) {
								execute(connection, "UPDATE " + SQLGenerator.quote(row.getTableName()), changed, row.identity());
							}
						}
					}
				}
				connection.commit();
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		for (Row row : update ? rows : inserts) {
			row.markStored();
		}
		if (update) {
			dataObject.clearDeleted();
		}
		return dataObject;
	}

	private static void insert(Connection connection, Row row) throws SQLException {
		Map<String, Object> values = row.insertValues();
		StringBuilder sql = new StringBuilder("INSERT INTO ").append(SQLGenerator.quote(row.getTableName())).append(" (");
		StringBuilder marks = new StringBuilder();
		for (String column : values.keySet()) {
			sql.append(marks.length() > 0 ? ", " : "").append(SQLGenerator.quote(column));
			marks.append(marks.length() > 0 ? ", ?" : "?");
		}
		sql.append(") VALUES (").append(marks).append(')');
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			SQLGenerator.bind(statement, new ArrayList<>(values.values()));
			statement.executeUpdate();
		}
	}

	/**
	 * Runs "start [SET columns] WHERE identity", the identity compared NULL-safe.
	 */
	private static int execute(Connection connection, String start, Map<String, Object> set, Map<String, Object> identity) throws SQLException {
		if (identity.isEmpty()) {
			throw new SQLException(start + ": the row has no values to find it by");
		}
		StringBuilder sql = new StringBuilder(start);
		List<Object> params = new ArrayList<>();
		String separator = " SET ";
		for (Map.Entry<String, Object> entry : set.entrySet()) {
			sql.append(separator).append(SQLGenerator.quote(entry.getKey())).append(" = ?");
			params.add(entry.getValue());
			separator = ", ";
		}
		separator = " WHERE ";
		for (Map.Entry<String, Object> entry : identity.entrySet()) {
			sql.append(separator).append(SQLGenerator.quote(entry.getKey())).append(" <=> ?");
			params.add(entry.getValue());
			separator = " AND ";
		}
		try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			SQLGenerator.bind(statement, params);
			return statement.executeUpdate();
		}
	}

	/**
	 * Deletes the rows matching the condition from the table of its first column; other tables it
	 * names are joined along foreign keys.
	 */
	static int delete(Criteria criteria) throws DataAccessException {
		if (criteria == null) {
			throw new DataAccessException("A delete needs a condition");
		}
		List<String> tables = new ArrayList<>(SQLGenerator.tableAliases(criteria));
		if (tables.isEmpty()) {
			throw new DataAccessException("The condition names no table: " + criteria);
		}
		DeleteQuery query = new DeleteQueryImpl(tables.get(0));
		for (Join join : joins(tables.get(0), tables.subList(1, tables.size()), table -> false)) {
			query.addJoin(join);
		}
		query.setCriteria(criteria);
		return delete(query);
	}

	static int delete(DeleteQuery query) throws DataAccessException {
		try {
			return executeUpdate(SQLGenerator.delete(query));
		} catch (QueryConstructionException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	/**
	 * Deletes the stored row (or, for a new row, the rows equal to it in the columns that find it).
	 */
	static int delete(Row row) throws DataAccessException {
		Map<String, Object> identity = row.identity();
		if (identity.isEmpty()) {
			throw new DataAccessException("The row has no values to find it by: " + row);
		}
		return delete(criteria(row.getTableName(), identity));
	}

	static int update(UpdateQuery query) throws DataAccessException {
		try {
			return executeUpdate(SQLGenerator.update(query));
		} catch (QueryConstructionException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private static int executeUpdate(SQLGenerator.Sql sql) throws DataAccessException {
		try (Connection connection = RelationalAPI.getInstance().getConnection(); PreparedStatement statement = connection.prepareStatement(sql.getText())) {
			SQLGenerator.bind(statement, sql.params);
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage() + " in: " + sql.getText(), e);
		}
	}
}
