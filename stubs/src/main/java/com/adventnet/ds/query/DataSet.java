/* Stand-in for the maker's persistence layer: the rows of a query as it runs (written from its callers in this project). */
package com.adventnet.ds.query;

import com.adventnet.db.api.TableMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * A cursor over the result of a query. Closing it closes the statement and the connection it ran
 * on.
 */
public class DataSet {

	private final Connection connection;

	private final Statement statement;

	private final ResultSet resultSet;

	/** The column types of the query's result, or null for SQL text. */
	private final List<Class<?>> types;

	DataSet(Connection connection, Statement statement, ResultSet resultSet, List<Class<?>> types) {
		this.connection = connection;
		this.statement = statement;
		this.resultSet = resultSet;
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
		Class<?> type = types == null ? null : types.get(index - 1);
		return type == null ? value : TableMetaData.coerce(type, value);
	}

	public void close() throws SQLException {
		try {
			statement.close();
		} finally {
			connection.close();
		}
	}
}
