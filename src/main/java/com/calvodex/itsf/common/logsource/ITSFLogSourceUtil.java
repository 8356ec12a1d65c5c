/*
 * Looks up the numeric ID of a log format by its name in the FormatDetails table. It returns -1
 * when no row matches or when the stored FORMATID cannot be read as a number.
 */
package com.calvodex.itsf.common.logsource;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.util.PersistenceHandler;

import java.util.Iterator;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * This class contains common log source related utility methods in ITSF.
 * 
 */
public class ITSFLogSourceUtil {

	public static Long getAppFormatId(final String formatName) throws DataAccessException {
		// Sentinel result that is returned unchanged when the lookup finds nothing usable.
		long formatId = -1L;
		Criteria formatNameCriteria = new Criteria(Column.getColumn("FormatDetails", "FORMATNAME"), formatName, QueryConstants.EQUAL);
		DataObject formatDetailsDataObject = PersistenceHandler.getPersistence().get("FormatDetails",formatNameCriteria);
		if(!formatDetailsDataObject.isEmpty()){
			Iterator formatDetailsIterator = formatDetailsDataObject.getRows("FormatDetails");
			// Only the first returned row is read, so if several rows share the name, the others
			// are ignored.
			if(formatDetailsIterator.hasNext()){
				Row formatDetailsRow = (Row) formatDetailsIterator.next();
				// A FORMATID of 12 becomes "12" and then 12. A null value becomes the text "null",
				// which fails to parse, so the -1 default is kept.
				formatId = NumberUtils.toLong(String.valueOf(formatDetailsRow.get("FORMATID")),formatId);
			}
		}
		return formatId;
	}

}
