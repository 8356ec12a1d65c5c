/* Stand-in for the maker's persistence layer: the reads and writes callers ask of the database (written from its callers in this project). */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.UpdateQuery;

import java.util.List;

/**
 * Reads rows into DataObjects and writes them back; see {@link DataAccess}.
 */
public class Persistence {

	public DataObject constructDataObject() {
		return DataAccess.constructDataObject();
	}

	public DataObject get(SelectQuery query) throws DataAccessException {
		return DataAccess.get(query);
	}

	public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableName, criteria);
	}

	/**
	 * The rows of the first table matching the condition, with the rows of the other tables related
	 * to them along the foreign keys.
	 */
	public DataObject get(List<String> tableNames, Criteria criteria) throws DataAccessException {
		return DataAccess.get(tableNames, criteria);
	}

	/**
	 * The rows equal to the given row in the columns the caller set on it (its primary key if all
	 * of it was set).
	 */
	public DataObject get(String tableName, Row row) throws DataAccessException {
		return DataAccess.get(tableName, row);
	}

	/** Inserts the new rows of the object. */
	public DataObject add(DataObject dataObject) throws DataAccessException {
		return DataAccess.add(dataObject);
	}

	/** Writes the deletions, new rows and changes of the object. */
	public DataObject update(DataObject dataObject) throws DataAccessException {
		return DataAccess.update(dataObject);
	}

	/** The number of rows changed. */
	public int update(UpdateQuery query) throws DataAccessException {
		return DataAccess.update(query);
	}

	/** Deletes the rows matching the condition from the table of its first column. */
	public int delete(Criteria criteria) throws DataAccessException {
		return DataAccess.delete(criteria);
	}

	public int delete(DeleteQuery query) throws DataAccessException {
		return DataAccess.delete(query);
	}

	/** Deletes the row found by its primary key (or the columns the caller set). */
	public int delete(Row row) throws DataAccessException {
		return DataAccess.delete(row);
	}
}
