/* Stand-in for the maker's persistence layer: helpers on DataObjects (written from its callers in this project). */
package com.adventnet.persistence;

import com.adventnet.db.api.TableMetaData;

import java.sql.SQLException;
import java.util.Iterator;

/**
 * Helpers on DataObjects.
 */
public class PersistenceUtil {

	/**
	 * Adds a child row, its foreign key columns copied from the last row of the parent table held
	 * by the object.
	 *
	 * @throws DataAccessException when the object holds no row of a table the child refers to
	 */
	public static void addChildRowIntoDO(DataObject dataObject, Row child) throws DataAccessException {
		try {
			for (TableMetaData.ForeignKey key : TableMetaData.of(child.getTableName()).getForeignKeys()) {
				Row parent = null;
				for (Iterator<Row> rows = dataObject.getRows(key.parentTable); rows.hasNext();) {
					parent = rows.next();
				}
				if (parent != null) {
					for (int i = 0; i < key.childColumns.length; i++) {
						child.set(key.childColumns[i], parent.get(key.parentColumns[i]));
					}
					dataObject.addRow(child);
					return;
				}
			}
		} catch (SQLException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		throw new DataAccessException("No parent row of " + child.getTableName() + " in " + dataObject.getTableNames());
	}
}
