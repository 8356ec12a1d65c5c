/* Stand-in for the maker's table engine: the definition of one transformer (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.converter;

import com.adventnet.ds.query.Column;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableDefinitions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one transformer from the table definitions: the class and method that convert a value, and
 * the default arguments handed to that method under ConversionConstants.DEFAULT_ARGS. Subclasses
 * call the method reflectively as (Object value, Map row, Map context).
 */
public class TransformerDataCollector
{
	/**
	 * The columns named by ARGS ("Table.COLUMN"), or null when the transformer has none.
	 */
	protected Object[] transFormerDefaultArguments = null;
	private final String className;
	private final String methodName;

	/**
	 * Throws status 7427 when no transformer has this id.
	 */
	protected TransformerDataCollector(Long transformId) throws BaseStatusCode
	{
		JSONObject definition = TableDefinitions.getTransformer(transformId);
		if (definition == null)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
		className = definition.getString("CLASS");
		methodName = definition.getString("METHOD");
		JSONArray args = definition.optJSONArray("ARGS");
		if (args != null)
		{
			Column[] columns = new Column[args.length()];
			for (int i = 0; i < args.length(); i++)
			{
				String[] name = args.getString(i).split("\\.", 2);
				columns[i] = Column.getColumn(name[0], name[1]);
			}
			transFormerDefaultArguments = columns;
		}
	}

	public String getClassName()
	{
		return className;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public Object[] getArguments()
	{
		return transFormerDefaultArguments;
	}
}
