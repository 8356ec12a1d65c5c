package com.calvodex.itsf.common.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Iterator;

/**
 * Persistence helpers that print failures and return a status instead of throwing.
 */
public class ITSFDBUtil {

	/**
	 * @param criteriaObj
	 *            criteria for deletion
	 * @return deletion status
	 */
	public static boolean deleteExistingRows(String tablename, Criteria criteriaObj) {
		try {
			// tablename is not used; the rows to delete come only from the criteria.
			PersistenceHandler.getPersistence().delete(criteriaObj);
			return true;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;
	}

	/**
	 * Persist the dataObject
	 *
	 * @param dobJ
	 *            the Dataobject to be Persisted
	 * @return
	 */

	public static boolean updateDataObject(DataObject dobJ, boolean... getLocalDO) {
		try {
			// The varargs flag selects which persistence instance is used; an empty array is
			// passed when none is given.
			PersistenceHandler.getPersistence(getLocalDO).update(dobJ);
			return true;
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return false;
	}




	/**
	 * To delete the Row present in the database while constructing the Row
	 * object Primary key Column need to be set
	 *
	 * @param row
	 *            - Row to be deleted
	 * @param dc
	 * 			  - flag to find whether it is dc Or local
	 */
	public static void deleteRow(Row row, boolean... dc) {
		try {
			PersistenceHandler.getPersistence(dc).delete(row);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	public static DataObject createNewRowGETDO(Row newRow, boolean... dc) throws DataAccessException {
		// Unlike createNewRow, this one throws DataAccessException instead of swallowing it.
		DataObject dobJ = PersistenceHandler.getPersistence(dc).constructDataObject();
		dobJ.addRow(newRow);
		return updateAndGetDO(dobJ, dc);
	}

	public static void createNewRow(Row newRow, boolean... dc) {
		try {
			DataObject dobJ = PersistenceHandler.getPersistence(dc).constructDataObject();
			dobJ.addRow(newRow);
			// The boolean result is ignored, so a failed insert goes unnoticed by the caller.
			updateDataObject(dobJ, dc);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * Update and return the dataObject based on whether DC or Local
	 * @param dobJ
	 *            the Dataobject
	 * @return
	 */

	public static DataObject updateAndGetDO(DataObject dobJ, boolean... dc) throws DataAccessException {
		return PersistenceHandler.getPersistence(dc).update(dobJ);
	}



	/**
	 * collect Id as List of Long from the given Data object
	 * @param dObj - Data Object fetched from the persistence
	 * @param tableName - table name for which Id will be collected
	 * @param idColumnName - idColumnName of the above given table
	 * @return
	 * @throws DataAccessException
	 */
	public static Long[] collectIDListfromDO(DataObject dObj, String tableName, String idColumnName) throws DataAccessException {

		Long[] idList = null;

		// An empty table gives a zero-length array, never null.
		if (dObj.size(tableName) > 0) {
			idList = new Long[dObj.size(tableName)];
			Iterator<?> itr = dObj.getRows(tableName);
			int index = 0;
			while (itr.hasNext()) {
				Row row = (Row) itr.next();
				// Throws ClassCastException if the column does not hold Long values.
				idList[index] = (Long) row.get(idColumnName);
				index++;
			}
		} else {
			idList = new Long[0];
		}
		return idList;
	}
}
