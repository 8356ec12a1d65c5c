/* Stand-in for the maker's persistence layer: writes a DataObject as XML (written from its callers in this project). */
package com.adventnet.persistence.xml;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Writes a DataObject as one element named rootName holding an element per row, named after the
 * row's table (tables in the object's order, rows in their order), with an attribute per column:
 * {@code <Apache_Access><Parser_LogFormats FORMAT_ID="3" FORMAT_NAME="Apache Access"/>...</Apache_Access>}.
 */
public class Do2XmlConverter {

	/**
	 * @param skipNulls callers pass true: columns whose value is null are left out
	 */
	public static Element getXmlFromDO(DataObject dataObject, String rootName, boolean skipNulls) throws DataAccessException {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new DataAccessException(e.getMessage(), e);
		}
		Element root = document.createElement(rootName);
		document.appendChild(root);
		for (String table : dataObject.getTableNames()) {
			for (Iterator<Row> rows = dataObject.getRows(table); rows.hasNext();) {
				Row row = rows.next();
				Element element = document.createElement(table);
				for (String column : row.getColumns()) {
					Object value = row.get(column);
					if (value != null) {
						element.setAttribute(column, value.toString());
					}
				}
				root.appendChild(element);
			}
		}
		return root;
	}
}
