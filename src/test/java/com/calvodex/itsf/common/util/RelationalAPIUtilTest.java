/*
 * Checks how DBUtilHandler.executeQuery treats connections: a query that fails must not keep its
 * connection open, and a query given a caller's connection must run on it. openConnections counts
 * the current user's sessions in the MySQL process list before and after a burst of failing
 * queries.
 */
package com.calvodex.itsf.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.itsf.StartedProgram;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class RelationalAPIUtilTest
{
	/**
	 * Opens its own connection for the count, so the figure includes that session;
	 * try-with-resources closes it again.
	 */
	private static long openConnections() throws Exception
	{
		try (Connection connection = RelationalAPI.getInstance().getConnection();
				ResultSet result = connection.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = SUBSTRING_INDEX(CURRENT_USER(), '@', 1)"))
		{
			result.next();
			return result.getLong(1);
		}
	}

	@Test
	void aFailedQueryGivesItsConnectionBack() throws Exception
	{
		StartedProgram.start();
		long before = openConnections();
		// Each query selects a column that ProductConfigurations lacks, so it fails and
		// executeQuery returns null.
		for (int i = 0; i < 20; i++)
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable("ProductConfigurations"));
			query.addSelectColumn(Column.getColumn("ProductConfigurations", "NO_SUCH_COLUMN"));
			assertNull(DBUtilHandler.executeQuery(query, null));
		}
		// Keeping one connection per failure would add about twenty sessions; the test allows
		// fewer than ten.
		assertTrue(openConnections() - before < 10);
	}

	@Test
	void aQueryRunsOnTheCallersConnection() throws Exception
	{
		StartedProgram.start();
		// The unique suffix keeps this row apart from those of other runs.
		String name = "uncommitted" + StartedProgram.unique();
		Connection connection = RelationalAPI.getInstance().getConnection();
		// With autocommit off the insert stays uncommitted, so under usual isolation only this
		// connection sees the row.
		connection.setAutoCommit(false);
		PreparedStatement insert = connection.prepareStatement("INSERT INTO ProductConfigurations (CONF_NAME, CONF_VALUE) VALUES (?, 'x')");
		insert.setString(1, name);
		insert.executeUpdate();
		SelectQuery query = new SelectQueryImpl(Table.getTable("ProductConfigurations"));
		query.addSelectColumn(Column.getColumn("ProductConfigurations", "CONF_VALUE"));
		query.setCriteria(new Criteria(Column.getColumn("ProductConfigurations", "CONF_NAME"), name, QueryConstants.EQUAL));
		// Finding the row with value x shows that the query ran on the passed connection.
		DataSet dataSet = DBUtilHandler.executeQuery(query, connection);
		assertTrue(dataSet.next());
		assertEquals("x", dataSet.getValue(1));
		dataSet.close();
	}
}
