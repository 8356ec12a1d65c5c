/* Stand-in for the maker's persistence layer: turns queries into MariaDB SQL and tests conditions on rows in memory (written from its callers in this project). */
package com.adventnet.ds.query;

import com.adventnet.db.api.TableMetaData;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Writes SELECT, UPDATE and DELETE statements for MariaDB, names quoted with backticks as given
 * and values as parameters (or as quoted literals for {@link #getSQLForSelect}). String
 * comparisons are exact (BINARY) unless a Criteria asks to ignore case. The static members are
 * what the rest of the persistence stand-in builds on.
 */
public class SQLGenerator {

	/**
	 * A statement: its text, the values of its ? marks, the tables of its FROM (alias to name)
	 * and, for a select, the type of each result column and the table alias and column it comes
	 * from (null for a computed column).
	 */
	public static final class Sql {

		private final StringBuilder text = new StringBuilder();

		private final boolean inline;

		private String baseAlias;

		public final List<Object> params = new ArrayList<>();

		public final Map<String, String> tables = new LinkedHashMap<>();

		public final List<Class<?>> types = new ArrayList<>();

		public final List<String> aliases = new ArrayList<>();

		public final List<String> columns = new ArrayList<>();

		private Sql(boolean inline) {
			this.inline = inline;
		}

		public String getText() {
			return text.toString();
		}

		private String from(Table base, List<Join> joins) throws QueryConstructionException {
			baseAlias = base.getTableAlias();
			tables.put(baseAlias, base.getTableName());
			StringBuilder from = new StringBuilder(" FROM ").append(tableRef(base));
			List<Join> pending = new ArrayList<>(joins);
			while (!pending.isEmpty()) {
				Join next = null;
				for (Join join : pending) {
					if (tables.containsKey(join.leftTable.getTableAlias()) || tables.containsKey(join.rightTable.getTableAlias())) {
						next = join;
						break;
					}
				}
				if (next == null) {
					throw new QueryConstructionException("Joins " + pending + " touch no table of the query " + tables.keySet());
				}
				pending.remove(next);
				Table added = tables.containsKey(next.rightTable.getTableAlias()) ? next.leftTable : next.rightTable;
				if (tables.containsKey(added.getTableAlias())) {
					continue;
				}
				tables.put(added.getTableAlias(), added.getTableName());
				from.append(next.joinType == Join.LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ").append(tableRef(added)).append(" ON ");
				if (next.criteria != null) {
					// Written where the statement's text starts, so its values come before those of WHERE
					criteria(next.criteria);
					from.append(text);
					text.setLength(0);
					continue;
				}
				for (int i = 0; i < next.leftColumns.length; i++) {
					from.append(i > 0 ? " AND " : "").append(quote(next.leftTable.getTableAlias())).append('.').append(quote(next.leftColumns[i]))
							.append(" = ").append(quote(next.rightTable.getTableAlias())).append('.').append(quote(next.rightColumns[i]));
				}
			}
			return from.toString();
		}

		private static String tableRef(Table table) {
			String ref = quote(table.getTableName());
			return table.getTableName().equals(table.getTableAlias()) ? ref : ref + " " + quote(table.getTableAlias());
		}

		private String expr(Column column) {
			if (column.function != null && "*".equals(column.columnName)) {
				return column.function + "(*)";
			}
			String ref = "*".equals(column.columnName) ? "*" : quote(column.columnName);
			if (column.tableAlias != null) {
				ref = quote(column.tableAlias) + "." + ref;
			}
			return column.function == null ? ref : column.function + "(" + (column.distinct ? "DISTINCT " : "") + ref + ")";
		}

		private String table(String alias) {
			String table = tables.get(alias == null ? baseAlias : alias);
			return table == null ? alias : table;
		}

		private Class<?> type(Column column) {
			String table = table(column.tableAlias);
			if (table == null || "*".equals(column.columnName) || "COUNT".equals(column.function)) {
				return null;
			}
			try {
				return TableMetaData.of(table).getType(column.columnName);
			} catch (SQLException e) {
				return null;
			}
		}

		private void output(StringBuilder list, String expression, String name, Class<?> type, String alias, String column) {
			list.append(list.length() > 0 ? ", " : "").append(expression).append(" AS ").append(quote(name));
			types.add(type);
			aliases.add(alias);
			columns.add(column);
		}

		private void allColumns(StringBuilder list, String alias) throws QueryConstructionException {
			TableMetaData meta = meta(table(alias));
			for (String column : meta.getColumns()) {
				output(list, quote(alias) + "." + quote(column), alias + "_" + column, meta.getType(column), alias, column);
			}
		}

		private void value(Object value, boolean lower) {
			String mark = inline ? literal(value) : "?";
			text.append(lower ? "LOWER(" + mark + ")" : mark);
			if (!inline) {
				params.add(value);
			}
		}

		private void criteria(Criteria criteria) throws QueryConstructionException {
			if (!criteria.isLeaf()) {
				text.append('(');
				criteria(criteria.left);
				text.append(criteria.or ? " OR " : " AND ");
				criteria(criteria.right);
				text.append(')');
				return;
			}
			Class<?> type = type(criteria.column);
			String column = expr(criteria.column);
			if (criteria.value instanceof Column) {
				text.append(column).append(operator(criteria.comparator)).append(expr((Column) criteria.value));
				return;
			}
			if (criteria.comparator == QueryConstants.IN || criteria.comparator == QueryConstants.NOT_IN) {
				List<Object> values = new ArrayList<>();
				for (Object value : values(criteria.value)) {
					if (value != null) {
						values.add(fit(type, value));
					}
				}
				if (values.isEmpty()) {
					text.append(criteria.comparator == QueryConstants.IN ? "1 = 0" : "1 = 1");
					return;
				}
				boolean isText = values.get(0) instanceof String;
				text.append(textColumn(column, isText, criteria.caseSensitive)).append(criteria.comparator == QueryConstants.IN ? " IN (" : " NOT IN (");
				for (int i = 0; i < values.size(); i++) {
					text.append(i > 0 ? ", " : "");
					value(values.get(i), isText && !criteria.caseSensitive);
				}
				text.append(')');
				return;
			}
			String operator = operator(criteria.comparator);
			Object value = fit(type, criteria.value);
			if (value == null) {
				text.append(column).append(criteria.comparator == QueryConstants.EQUAL ? " IS NULL" : criteria.comparator == QueryConstants.NOT_EQUAL ? " IS NOT NULL" : operator + "NULL");
				return;
			}
			boolean isText = value instanceof String;
			text.append(textColumn(column, isText, criteria.caseSensitive)).append(operator);
			value(value, isText && !criteria.caseSensitive);
		}

		private static String textColumn(String column, boolean isText, boolean caseSensitive) {
			return !isText ? column : caseSensitive ? "BINARY " + column : "LOWER(" + column + ")";
		}
	}

	/**
	 * One join of a query: leftColumns of the left table alias equal rightColumns of the right.
	 */
	public static final class Link {

		public final String leftAlias;

		public final String leftTable;

		public final String rightAlias;

		public final String rightTable;

		public final String[] leftColumns;

		public final String[] rightColumns;

		private Link(Join join) {
			leftAlias = join.leftTable.getTableAlias();
			leftTable = join.leftTable.getTableName();
			rightAlias = join.rightTable.getTableAlias();
			rightTable = join.rightTable.getTableName();
			leftColumns = join.leftColumns;
			rightColumns = join.rightColumns;
		}
	}

	/**
	 * The query as SQL text with its values written as literals.
	 */
	public String getSQLForSelect(SelectQuery query) throws QueryConstructionException {
		return select(query, false, true).getText();
	}

	/**
	 * A SELECT of the query. With wholeRows every column of each selected table is read (for a
	 * DataObject); otherwise the select columns as given, "*" spread over the columns of its table.
	 * Each result column is named by its alias, else {@code <Table>_<COLUMN>}.
	 */
	public static Sql select(SelectQuery query, boolean wholeRows, boolean inline) throws QueryConstructionException {
		SelectQueryImpl select = (SelectQueryImpl) query;
		Sql sql = new Sql(inline);
		String from = sql.from(select.table, select.joins);
		StringBuilder list = new StringBuilder();
		boolean distinct = false;
		if (wholeRows) {
			Set<String> load = new LinkedHashSet<>();
			for (Column column : select.selectColumns) {
				if (column.function != null) {
					continue;
				}
				if (column.tableAlias == null) {
					load.addAll("*".equals(column.columnName) ? sql.tables.keySet() : List.of(sql.baseAlias));
				} else if (sql.tables.containsKey(column.tableAlias)) {
					load.add(column.tableAlias);
				}
			}
			for (String alias : sql.tables.keySet()) {
				if (load.isEmpty() || load.contains(alias)) {
					sql.allColumns(list, alias);
				}
			}
		} else {
			for (Column column : select.selectColumns) {
				if (column.function == null && "*".equals(column.columnName)) {
					for (String alias : column.tableAlias == null ? sql.tables.keySet() : List.of(column.tableAlias)) {
						sql.allColumns(list, alias);
					}
					continue;
				}
				distinct |= column.distinct && column.function == null;
				String name = column.columnAlias != null ? column.columnAlias
						: column.function != null && "*".equals(column.columnName) ? column.function
						: column.tableAlias == null ? column.columnName : column.tableAlias + "_" + column.columnName;
				boolean plain = column.function == null;
				sql.output(list, sql.expr(column), name, sql.type(column), plain ? column.tableAlias : null, plain ? column.columnName : null);
			}
			if (select.selectColumns.isEmpty()) {
				for (String alias : sql.tables.keySet()) {
					sql.allColumns(list, alias);
				}
			}
		}
		sql.text.append(distinct ? "SELECT DISTINCT " : "SELECT ").append(list).append(from);
		if (select.criteria != null) {
			sql.text.append(" WHERE ");
			sql.criteria(select.criteria);
		}
		for (int i = 0; i < select.sortColumns.size(); i++) {
			SortColumn sort = select.sortColumns.get(i);
			sql.text.append(i == 0 ? " ORDER BY " : ", ").append(sql.expr(sort.column)).append(sort.ascending ? " ASC" : " DESC");
		}
		if (select.range != null) {
			sql.text.append(" LIMIT ").append(Math.max(select.range.numberOfObjects, 0)).append(" OFFSET ").append(Math.max(select.range.startIndex - 1, 0));
		}
		return sql;
	}

	/**
	 * An UPDATE of the query's table.
	 */
	public static Sql update(UpdateQuery query) throws QueryConstructionException {
		UpdateQueryImpl update = (UpdateQueryImpl) query;
		if (update.updateColumns.isEmpty()) {
			throw new QueryConstructionException("No column to set in " + update.tableName);
		}
		Sql sql = new Sql(false);
		sql.baseAlias = update.tableName;
		sql.tables.put(update.tableName, update.tableName);
		TableMetaData meta = meta(update.tableName);
		sql.text.append("UPDATE ").append(quote(update.tableName)).append(" SET ");
		String separator = "";
		for (Map.Entry<String, Object> entry : update.updateColumns.entrySet()) {
			sql.text.append(separator).append(quote(entry.getKey())).append(" = ");
			try {
				sql.value(meta.coerce(entry.getKey(), entry.getValue()), false);
			} catch (IllegalArgumentException e) {
				throw new QueryConstructionException(update.tableName + "." + entry.getKey() + ": " + e.getMessage(), e);
			}
			separator = ", ";
		}
		if (update.criteria != null) {
			sql.text.append(" WHERE ");
			sql.criteria(update.criteria);
		}
		return sql;
	}

	/**
	 * A DELETE from the query's table; with joins, only rows of that table are deleted.
	 */
	public static Sql delete(DeleteQuery query) throws QueryConstructionException {
		DeleteQueryImpl delete = (DeleteQueryImpl) query;
		Sql sql = new Sql(false);
		String from = sql.from(Table.getTable(delete.tableName), delete.joins);
		sql.text.append("DELETE ").append(delete.joins.isEmpty() ? "" : quote(delete.tableName)).append(from);
		if (delete.criteria != null) {
			sql.text.append(" WHERE ");
			sql.criteria(delete.criteria);
		}
		return sql;
	}

	/**
	 * Runs a select of the query's columns as {@link #select} without whole rows.
	 */
	public static DataSet executeQuery(SelectQuery query, Connection connection) throws QueryConstructionException, SQLException {
		Sql sql = select(query, false, false);
		PreparedStatement statement = connection.prepareStatement(sql.getText());
		try {
			bind(statement, sql.params);
			return new DataSet(connection, statement, statement.executeQuery(), sql.types);
		} catch (SQLException e) {
			statement.close();
			throw e;
		}
	}

	/**
	 * Runs SQL text; its values are given as the driver reads them.
	 */
	public static DataSet executeQuery(String sqlText, Connection connection) throws SQLException {
		Statement statement = connection.createStatement();
		try {
			return new DataSet(connection, statement, statement.executeQuery(sqlText), null);
		} catch (SQLException e) {
			statement.close();
			throw e;
		}
	}

	public static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if (value instanceof java.util.Date && !(value instanceof java.sql.Date || value instanceof java.sql.Time || value instanceof Timestamp)) {
				value = new Timestamp(((java.util.Date) value).getTime());
			} else if (value instanceof Character || value instanceof Enum) {
				value = value.toString();
			}
			statement.setObject(i + 1, value);
		}
	}

	/** The joins of a select query. */
	public static List<Link> links(SelectQuery query) {
		List<Link> links = new ArrayList<>();
		for (Join join : ((SelectQueryImpl) query).joins) {
			links.add(new Link(join));
		}
		return links;
	}

	public static Link link(Join join) {
		return new Link(join);
	}

	/** The table (alias) names a condition's columns use, in order of first use. */
	public static Set<String> tableAliases(Criteria criteria) {
		Set<String> aliases = new LinkedHashSet<>();
		if (criteria != null) {
			if (criteria.isLeaf()) {
				if (criteria.column.tableAlias != null) {
					aliases.add(criteria.column.tableAlias);
				}
				if (criteria.value instanceof Column && ((Column) criteria.value).tableAlias != null) {
					aliases.add(((Column) criteria.value).tableAlias);
				}
			} else {
				aliases.addAll(tableAliases(criteria.left));
				aliases.addAll(tableAliases(criteria.right));
			}
		}
		return aliases;
	}

	/**
	 * Tests a condition in memory as the database would: a value compared with NULL matches nothing
	 * but IS NULL and IS NOT NULL.
	 *
	 * @param valueOf gives the value of a column for the row being tested
	 */
	public static boolean matches(Criteria criteria, Function<Column, Object> valueOf) {
		if (!criteria.isLeaf()) {
			return criteria.or ? matches(criteria.left, valueOf) || matches(criteria.right, valueOf) : matches(criteria.left, valueOf) && matches(criteria.right, valueOf);
		}
		Object actual = valueOf.apply(criteria.column);
		Object value = criteria.value instanceof Column ? valueOf.apply((Column) criteria.value) : criteria.value;
		boolean exact = criteria.caseSensitive;
		switch (criteria.comparator) {
		case QueryConstants.IN:
		case QueryConstants.NOT_IN:
			if (actual == null) {
				return false;
			}
			boolean found = false;
			for (Object item : values(value)) {
				found |= item != null && compare(actual, item, exact) == 0;
			}
			return found == (criteria.comparator == QueryConstants.IN);
		case QueryConstants.EQUAL:
			return value == null ? actual == null : actual != null && compare(actual, value, exact) == 0;
		case QueryConstants.NOT_EQUAL:
			return value == null ? actual != null : actual != null && compare(actual, value, exact) != 0;
		case QueryConstants.GREATER_EQUAL:
			return actual != null && value != null && compare(actual, value, exact) >= 0;
		case QueryConstants.GREATER_THAN:
			return actual != null && value != null && compare(actual, value, exact) > 0;
		case QueryConstants.LESS_EQUAL:
			return actual != null && value != null && compare(actual, value, exact) <= 0;
		case QueryConstants.LESS_THAN:
			return actual != null && value != null && compare(actual, value, exact) < 0;
		default:
			throw new IllegalArgumentException("Unsupported comparison " + criteria.comparator);
		}
	}

	/**
	 * Orders two non-null values: booleans and numbers by value (so 1 equals 1L and true), other
	 * values by their text.
	 */
	public static int compare(Object a, Object b, boolean caseSensitive) {
		if (a instanceof Boolean || b instanceof Boolean) {
			try {
				return Boolean.compare((Boolean) TableMetaData.coerce(Boolean.class, a), (Boolean) TableMetaData.coerce(Boolean.class, b));
			} catch (IllegalArgumentException e) {
				// compared as text below
			}
		} else if (a instanceof Number || b instanceof Number) {
			try {
				return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
			} catch (NumberFormatException e) {
				// compared as text below
			}
		}
		return caseSensitive ? a.toString().compareTo(b.toString()) : a.toString().compareToIgnoreCase(b.toString());
	}

	private static List<Object> values(Object value) {
		List<Object> values = new ArrayList<>();
		if (value instanceof Collection) {
			values.addAll((Collection<?>) value);
		} else if (value != null && value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
		} else {
			values.add(value);
		}
		return values;
	}

	private static Object fit(Class<?> type, Object value) {
		try {
			return type == null ? value : TableMetaData.coerce(type, value);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	private static String operator(int comparator) throws QueryConstructionException {
		switch (comparator) {
		case QueryConstants.EQUAL:
			return " = ";
		case QueryConstants.NOT_EQUAL:
			return " <> ";
		case QueryConstants.GREATER_EQUAL:
			return " >= ";
		case QueryConstants.GREATER_THAN:
			return " > ";
		case QueryConstants.LESS_EQUAL:
			return " <= ";
		case QueryConstants.LESS_THAN:
			return " < ";
		default:
			throw new QueryConstructionException("Unsupported comparison " + comparator);
		}
	}

	private static TableMetaData meta(String table) throws QueryConstructionException {
		try {
			return TableMetaData.of(table);
		} catch (SQLException e) {
			throw new QueryConstructionException(e.getMessage(), e);
		}
	}

	public static String quote(String name) {
		return "`" + name.replace("`", "``") + "`";
	}

	private static String literal(Object value) {
		if (value == null) {
			return "NULL";
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		if (value instanceof java.util.Date && !(value instanceof java.sql.Date)) {
			value = new Timestamp(((java.util.Date) value).getTime());
		}
		return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
