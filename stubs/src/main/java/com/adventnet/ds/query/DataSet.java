/* Stand-in for the maker's persistence layer: the rows of a query as it runs (written from its callers in this project). */
package com.adventnet.ds.query;

import com.adventnet.db.api.TableMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * A cursor over the result of a query. Each result column has a name: its alias, else
 * {@code <Table>_<COLUMN>} (a "*" column gives one such column for every column of its table).
 * Closing it closes the statement and the connection it ran on.
 */
public class DataSet {

	private final Connection connection;

	private final Statement statement;

	private final ResultSet resultSet;

	private final List<String> names;

	private final List<Class<?>> types;

	DataSet(Connection connection, Statement statement, ResultSet resultSet, List<String> names, List<Class<?>> types) {
		this.connection = connection;
		this.statement = statement;
		this.resultSet = resultSet;
		this.names = names;
		this.types = types;
	}

	public boolean next() throws SQLException {
		return resultSet.next();
	}

	/**
	 * The value of the current row's column, counted from 1.
	 */
	public Object getValue(int index) throws SQLException {
		Object value = resultSet.getObject(index);
		Class<?> type = types.get(index - 1);
		return type == null ? value : TableMetaData.coerce(type, value);
	}

	/**
	 * The value of the current row's column of that name.
	 */
	public Object getValue(String name) throws SQLException {
		int index = names.indexOf(name);
		if (index < 0) {
			throw new SQLException("No column " + name + " in " + names);
		}
		return getValue(index + 1);
	}

	public int getColumnCount() {
		return names.size();
	}

	/**
	 * The name of a column, counted from 1.
	 */
	public String getColumnName(int index) {
		return names.get(index - 1);
	}

	public void close() throws SQLException {
		try {
			statement.close();
		} finally {
			connection.close();
		}
	}
}
