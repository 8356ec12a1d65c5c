/* Stand-in for the maker's persistence layer: rows of several tables held in memory (written from its callers in this project). */
package com.adventnet.persistence;

import com.adventnet.db.api.TableMetaData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SQLGenerator.Link;

import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rows of one or more tables, kept in the order the query that read them returned them (so in its
 * sort order), together with the query's joins and its result lines. Rows are found in memory:
 * by a condition, which may name columns of joined tables (tested on the result lines the row came
 * from, or on the rows its joins lead to), or as the rows related to a given row through the
 * joins, the foreign keys or the primary key. Added, changed and deleted rows are written by
 * {@link Persistence#update(DataObject)}.
 */
public class DataObject {

	private final Map<String, List<Row>> rows = new LinkedHashMap<>();

	private final List<Row> deleted = new ArrayList<>();

	private final Set<Row> held = Collections.newSetFromMap(new IdentityHashMap<>());

	private final Map<List<Object>, Row> rowOfKey = new HashMap<>();

	private final Map<Row, List<Map<String, Row>>> linesOfRow = new IdentityHashMap<>();

	private final List<Link> links = new ArrayList<>();

	public boolean isEmpty() {
		return rows.values().stream().allMatch(List::isEmpty);
	}

	/** Whether it holds rows of the table. */
	public boolean containsTable(String tableName) {
		return !rows.getOrDefault(tableName, Collections.emptyList()).isEmpty();
	}

	/** The number of rows of the table, -1 when it holds none. */
	public int size(String tableName) {
		int size = rows.getOrDefault(tableName, Collections.emptyList()).size();
		return size == 0 ? -1 : size;
	}

	/** The tables it holds rows of. */
	public List<String> getTableNames() {
		List<String> names = new ArrayList<>();
		rows.forEach((table, list) -> {
			if (!list.isEmpty()) {
				names.add(table);
			}
		});
		return names;
	}

	/**
	 * Adds the row; if a row of the same table with the same primary key is held, that row takes
	 * this row's values instead (of a new row: those the caller set).
	 */
	public void addRow(Row row) throws DataAccessException {
		put(row);
	}

	/**
	 * Marks the changes of a held row for the next update (they are found by comparison with the
	 * stored values); a row not held by this object is added as by addRow.
	 */
	public void updateRow(Row row) throws DataAccessException {
		put(row);
	}

	/**
	 * Removes the row; a stored row is deleted from the database by the next update.
	 */
	public void deleteRow(Row row) throws DataAccessException {
		Row found = find(row);
		if (found != null) {
			rows.get(found.getTableName()).remove(found);
			held.remove(found);
			row = found;
		}
		if (!row.isNew() && !deleted.contains(row)) {
			deleted.add(row);
		}
	}

	public void deleteRows(String tableName, Criteria criteria) throws DataAccessException {
		for (Row row : select(tableName, criteria, null)) {
			deleteRow(row);
		}
	}

	/**
	 * The rows of the table; removing through the iterator deletes the row as deleteRow does.
	 */
	public Iterator<Row> getRows(String tableName) throws DataAccessException {
		return iterate(select(tableName, null, null));
	}

	public Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException {
		return iterate(select(tableName, criteria, null));
	}

	/**
	 * The rows of the table matching a condition on the columns of the table and of the table the
	 * join leads to.
	 */
	public Iterator<Row> getRows(String tableName, Criteria criteria, Join join) throws DataAccessException {
		return iterate(select(tableName, criteria, SQLGenerator.link(join)));
	}

	/**
	 * The rows of the table related to the given row (of another table).
	 */
	public Iterator<Row> getRows(String tableName, Row row) throws DataAccessException {
		return iterate(related(tableName, row));
	}

	/** The first row of the table, or null. */
	public Row getRow(String tableName) throws DataAccessException {
		return first(select(tableName, null, null));
	}

	public Row getRow(String tableName, Criteria criteria) throws DataAccessException {
		return first(select(tableName, criteria, null));
	}

	/**
	 * The first row of the table related to the given row; with no row, the first row of the table.
	 */
	public Row getRow(String tableName, Row row) throws DataAccessException {
		return (row == null) ? getRow(tableName) : first(related(tableName, row));
	}

	public Row getFirstRow(String tableName) throws DataAccessException {
		return getRow(tableName);
	}

	/** A column of the table's first row, or null when it holds no row of the table. */
	public Object getFirstValue(String tableName, String columnName) throws DataAccessException {
		Row row = getRow(tableName);
		return row == null ? null : row.get(columnName);
	}

	/**
	 * Adds the rows, deletions and joins of the other object; a held row with the primary key of
	 * one of its rows takes that row's values.
	 */
	public void merge(DataObject other) throws DataAccessException {
		for (Row row : other.allRows()) {
			put(row);
		}
		for (Row row : other.deleted) {
			if (!deleted.contains(row)) {
				deleted.add(row);
			}
		}
		links.addAll(other.links);
		other.linesOfRow.forEach((row, lines) -> linesOfRow.computeIfAbsent(row, r -> new ArrayList<>()).addAll(lines));
	}

	/**
	 * The given row and the rows of the given tables reached from it along the joins (along the
	 * foreign keys from parent to child when there are none), as a new object sharing the rows.
	 */
	public DataObject getDataObject(List<String> tableNames, Row row) throws DataAccessException {
		DataObject part = new DataObject();
		part.links.addAll(links);
		part.put(row);
		Deque<Row> queue = new ArrayDeque<>();
		queue.add(row);
		while (!queue.isEmpty()) {
			Row from = queue.poll();
			for (String table : tableNames) {
				if (!table.equals(from.getTableName()) && leadsTo(from.getTableName(), table)) {
					for (Row to : related(table, from)) {
						if (part.find(to) == null) {
							part.put(to);
							queue.add(to);
						}
					}
				}
			}
		}
		return part;
	}

	// ---- used by DataAccess ----

	void addLinks(List<Link> queryLinks) {
		links.addAll(queryLinks);
	}

	/** Keeps a row read by a query (or the equal row already held) and returns it. */
	Row addRead(Row row) {
		Row found = find(row);
		if (found != null) {
			return found;
		}
		hold(row);
		return row;
	}

	/** Keeps one result line of a query: its rows by table alias. */
	void addLine(Map<String, Row> line) {
		Set<Row> seen = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Row row : line.values()) {
			if (seen.add(row)) {
				linesOfRow.computeIfAbsent(row, r -> new ArrayList<>()).add(line);
			}
		}
	}

	List<Row> allRows() {
		List<Row> all = new ArrayList<>();
		rows.values().forEach(all::addAll);
		return all;
	}

	List<Row> deletedRows() {
		return new ArrayList<>(deleted);
	}

	void clearDeleted() {
		deleted.clear();
	}

	/**
	 * The columns that relate rows of one table to rows of another: [columns of from, columns of
	 * to] by a foreign key between them, else by the primary key of one found by name in the other;
	 * null when they are not related.
	 */
	static String[][] foreignLink(String from, String to) throws DataAccessException {
		try {
			TableMetaData fromMeta = TableMetaData.of(from);
			TableMetaData toMeta = TableMetaData.of(to);
			for (TableMetaData.ForeignKey key : toMeta.getForeignKeys()) {
				if (key.parentTable.equals(from)) {
					return new String[][] { key.parentColumns, key.childColumns };
				}
			}
			for (TableMetaData.ForeignKey key : fromMeta.getForeignKeys()) {
				if (key.parentTable.equals(to)) {
					return new String[][] { key.childColumns, key.parentColumns };
				}
			}
			if (!fromMeta.getPrimaryKey().isEmpty() && toMeta.getColumns().containsAll(fromMeta.getPrimaryKey())) {
				String[] key = fromMeta.getPrimaryKey().toArray(new String[0]);
				return new String[][] { key, key };
			}
			if (!toMeta.getPrimaryKey().isEmpty() && fromMeta.getColumns().containsAll(toMeta.getPrimaryKey())) {
				String[] key = toMeta.getPrimaryKey().toArray(new String[0]);
				return new String[][] { key, key };
			}
			return null;
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	// ---- in memory ----

	private void put(Row row) {
		Row found = find(row);
		if (found == null) {
			hold(row);
			deleted.remove(row);
		} else if (found != row) {
			found.copyFrom(row);
		}
	}

	private void hold(Row row) {
		rows.computeIfAbsent(row.getTableName(), t -> new ArrayList<>()).add(row);
		held.add(row);
		if (row.key() != null) {
			rowOfKey.put(row.key(), row);
		}
	}

	/** The held row that is the given row or has its table and primary key, or null. */
	private Row find(Row row) {
		if (held.contains(row)) {
			return row;
		}
		List<Object> key = row.key();
		Row found = key == null ? null : rowOfKey.get(key);
		return found != null && held.contains(found) && key.equals(found.key()) ? found : null;
	}

	private static Row first(List<Row> list) {
		return list.isEmpty() ? null : list.get(0);
	}

	private Iterator<Row> iterate(List<Row> list) {
		Iterator<Row> iterator = list.iterator();
		return new Iterator<Row>() {

			private Row last;

			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Row next() {
				last = iterator.next();
				return last;
			}

			@Override
			public void remove() {
				if (last == null) {
					throw new IllegalStateException("next() was not called");
				}
				try {
					deleteRow(last);
				} catch (DataAccessException e) {
					throw new IllegalStateException(e);
				}
				last = null;
			}
		};
	}

	private List<Row> select(String tableName, Criteria criteria, Link extra) throws DataAccessException {
		List<Row> list = new ArrayList<>(rows.getOrDefault(tableName, Collections.emptyList()));
		if (criteria == null) {
			return list;
		}
		Set<String> aliases = SQLGenerator.tableAliases(criteria);
		boolean own = aliases.isEmpty() || (aliases.size() == 1 && aliases.contains(tableName));
		List<Row> matching = new ArrayList<>();
		try {
			for (Row row : list) {
				if (own) {
					if (SQLGenerator.matches(criteria, column -> row.get(column.getColumnName()))) {
						matching.add(row);
					}
					continue;
				}
				for (Map<String, Row> line : lines(tableName, row, extra)) {
					if (SQLGenerator.matches(criteria, column -> valueOf(line, column, tableName))) {
						matching.add(row);
						break;
					}
				}
			}
		} catch (IllegalArgumentException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		return matching;
	}

	private static Object valueOf(Map<String, Row> line, Column column, String tableName) {
		Row row = line.get(column.getTableAlias() == null ? tableName : column.getTableAlias());
		return row == null ? null : row.get(column.getColumnName());
	}

	/**
	 * The result lines a row came from; for a row that came from none, one line of the rows its
	 * joins lead to.
	 */
	private List<Map<String, Row>> lines(String tableName, Row row, Link extra) throws DataAccessException {
		List<Map<String, Row>> read = linesOfRow.get(row);
		if (read != null) {
			return read;
		}
		List<Link> all = new ArrayList<>(links);
		if (extra != null) {
			all.add(extra);
		}
		Map<String, Row> line = new HashMap<>();
		line.put(tableName, row);
		boolean grown = true;
		while (grown) {
			grown = false;
			for (Link link : all) {
				if (line.containsKey(link.leftAlias) != line.containsKey(link.rightAlias)) {
					boolean fromLeft = line.containsKey(link.leftAlias);
					Row from = line.get(fromLeft ? link.leftAlias : link.rightAlias);
					for (Row to : rows.getOrDefault(fromLeft ? link.rightTable : link.leftTable, Collections.emptyList())) {
						if (sameValues(from, fromLeft ? link.leftColumns : link.rightColumns, to, fromLeft ? link.rightColumns : link.leftColumns)) {
							line.put(fromLeft ? link.rightAlias : link.leftAlias, to);
							grown = true;
							break;
						}
					}
				}
			}
		}
		return List.of(line);
	}

	private List<Row> related(String tableName, Row row) throws DataAccessException {
		List<Row> related = new ArrayList<>();
		String[][] columns = linkColumns(row.getTableName(), tableName);
		if (columns != null) {
			for (Row other : rows.getOrDefault(tableName, Collections.emptyList())) {
				if (other != row && sameValues(row, columns[0], other, columns[1])) {
					related.add(other);
				}
			}
		}
		return related;
	}

	private String[][] linkColumns(String from, String to) throws DataAccessException {
		for (Link link : links) {
			if (link.leftTable.equals(from) && link.rightTable.equals(to)) {
				return new String[][] { link.leftColumns, link.rightColumns };
			}
			if (link.rightTable.equals(from) && link.leftTable.equals(to)) {
				return new String[][] { link.rightColumns, link.leftColumns };
			}
		}
		return foreignLink(from, to);
	}

	private boolean leadsTo(String from, String to) throws DataAccessException {
		if (!links.isEmpty()) {
			return links.stream().anyMatch(link -> link.leftTable.equals(from) && link.rightTable.equals(to));
		}
		try {
			return TableMetaData.of(to).getForeignKeys().stream().anyMatch(key -> key.parentTable.equals(from));
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
	}

	private static boolean sameValues(Row a, String[] aColumns, Row b, String[] bColumns) {
		for (int i = 0; i < aColumns.length; i++) {
			Object x = a.get(aColumns[i]);
			Object y = b.get(bColumns[i]);
			if (x == null || y == null || SQLGenerator.compare(x, y, true) != 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "DataObject" + rows + (deleted.isEmpty() ? "" : " deleted " + deleted);
	}
}
