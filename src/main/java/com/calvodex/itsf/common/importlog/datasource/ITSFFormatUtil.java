/*
 * Looks up the FormatDetails table in both directions: getReportID maps a FORMATNAME to its
 * FORMATID, and getReportName maps a FORMATID back to its FORMATNAME. Each method builds an
 * equality Criteria, fetches matching rows through PersistenceHandler's lite persistence, and
 * reads only the first row returned.
 */
package com.calvodex.itsf.common.importlog.datasource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

import org.apache.commons.lang3.math.NumberUtils;

public class ITSFFormatUtil {
	public static long getReportID(String formatName) throws DataAccessException {
		long reportId = -1;
		Criteria formatNameCriteria = new Criteria(Column.getColumn("FormatDetails", "FORMATNAME"), formatName,
				QueryConstants.EQUAL);
		DataObject formatDetailsDataObject = PersistenceHandler.getPersistenceLite().get("FormatDetails",
				formatNameCriteria);
		if (!formatDetailsDataObject.isEmpty()) {
			Iterator formatDetailsIterator = formatDetailsDataObject.getRows("FormatDetails");
			if (formatDetailsIterator.hasNext()) {
				Row formatDetailsRow = (Row) formatDetailsIterator.next();
				// The FORMATID value is turned into a string and then parsed, so a null or
				// non-numeric value yields -1, the same result as when no row matches.
				reportId = NumberUtils.toLong(String.valueOf(formatDetailsRow.get("FORMATID")), -1L);
			}
		}
		return reportId;
	}

	public static String getReportName(long formatId) throws DataAccessException {
		String formatName;
		Criteria criteria = new Criteria(Column.getColumn("FormatDetails", "FORMATID"), formatId, QueryConstants.EQUAL);
		DataObject dataObject = PersistenceHandler.getPersistenceLite().get("FormatDetails", criteria);
		if (dataObject != null) {
			Iterator iterator = dataObject.getRows("FormatDetails");
			if (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				formatName = (String) row.get("FORMATNAME");
				return formatName;
			}
		}
		// Reached when no FormatDetails row matches, so an unknown id maps to the fixed name
		// unsupported_apps rather than to null.
		formatName = "unsupported_apps";
		return formatName;
	}
}
