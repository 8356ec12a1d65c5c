/* Stand-in for the maker's table engine: the database side of one table request (written from its callers in this project). */
package com.calvodex.ads.fw.common.table.adapter;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.calvodex.ads.fw.common.db.datasource.DBDataSource;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.table.TableUniqueIdentifier;
import com.calvodex.ads.fw.common.table.converter.ConversionConstants;
import com.calvodex.ads.fw.common.table.converter.DataConverter;
import com.calvodex.ads.fw.common.table.converter.TransformerDataCollector;
import com.calvodex.ads.fw.common.table.datasource.ClientAbstractFormatter;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the select query of a database table: all rows matching its criteria are read in the
 * query's sort order, narrowed by the search text, counted and cut into the requested page. Rows
 * are keyed by Column (table and column name, without alias) and leave as JSON keyed
 * "<Table>_<COLUMN>".
 */
public class ClientTableDBDataAdapter extends ClientTableDataAdapter
{
	private static final Logger LOGGER = Logger.getLogger(ClientTableDBDataAdapter.class.getName());
	private static final DBFormatter FORMATTER = new DBFormatter();

	private SelectQuery selectQuery = null;
	private final ArrayList<Column> columns;
	private final ArrayList<Column> pseudoColumns;
	private Column searchColumn = null;
	private String searchValue = null;
	private Column countColumn = null;
	private List<Map<Column, Object>> rows = null;

	public ClientTableDBDataAdapter(TableUniqueIdentifier tableIdentifier, Locale locale, TimeZone timeZone, String dateFormat) throws BaseStatusCode
	{
		super(tableIdentifier, locale, timeZone, dateFormat);
		Map<String, ArrayList<Column>> allColumns = FORMATTER.getAllColumns(tableIdentifier);
		columns = allColumns.get("original_columns");
		pseudoColumns = allColumns.get("pseudo_columns");
	}

	public SelectQuery getSelectQuery()
	{
		return selectQuery;
	}

	public void setSelectQuery(SelectQuery selectQuery)
	{
		this.selectQuery = selectQuery;
	}

	public void addSelectColumn(Column column)
	{
		selectQuery.addSelectColumn(column);
	}

	/**
	 * Selects the table's defined columns and the columns their transformers read, where not
	 * selected yet. Without a query, one is made on the table of the first defined column.
	 */
	public void addDefinitionColumns()
	{
		if (selectQuery == null)
		{
			selectQuery = new SelectQueryImpl(Table.getTable(columns.get(0).getTableAlias()));
		}
		List<Column> needed = new ArrayList<>(columns);
		List<Column> transformed = new ArrayList<>(columns);
		transformed.addAll(pseudoColumns);
		for (Column column : transformed)
		{
			DataConverter<Column, Object> transformer = FORMATTER.getTransformer(column, tableIdentifier.getUniqueId());
			if (transformer != null && transformer.getArguments() != null)
			{
				for (Object argument : transformer.getArguments())
				{
					needed.add((Column) argument);
				}
			}
		}
		for (Column column : needed)
		{
			selectIfMissing(column);
		}
	}

	/**
	 * Keeps only rows whose value of the column contains the value, ignoring case.
	 */
	public void setSearch(Column column, String value)
	{
		searchColumn = key(column);
		searchValue = value.toLowerCase(locale);
		selectIfMissing(column);
	}

	/**
	 * Counts the distinct values of this column instead of the rows.
	 */
	public void setCountColumn(Column column)
	{
		countColumn = key(column);
		selectIfMissing(column);
	}

	@Override
	public long getTotalCount() throws BaseStatusCode
	{
		List<Map<Column, Object>> result = getRows();
		if (countColumn == null)
		{
			return result.size();
		}
		Set<Object> values = new HashSet<>();
		for (Map<Column, Object> row : result)
		{
			if (row.get(countColumn) != null)
			{
				values.add(row.get(countColumn));
			}
		}
		return values.size();
	}

	/**
	 * Returns the rows from offset (0-based), at most limit of them; a limit of 0 or less means all.
	 */
	public JSONArray page(int offset, int limit) throws BaseStatusCode
	{
		List<Map<Column, Object>> result = getRows();
		int from = Math.min(Math.max(offset, 0), result.size());
		int to = (limit > 0) ? Math.min(from + limit, result.size()) : result.size();
		try
		{
			return FORMATTER.getTransformedDataWithDummyValue(result.subList(from, to), pseudoColumns, locale, timeZone, dateFormat, tableIdentifier.getUniqueId());
		}
		catch (JSONException e)
		{
			throw BaseStatusCode.getBaseStatusCode(7427);
		}
	}

	/**
	 * Formats rows read elsewhere (e.g. by a key based search) the way page does.
	 */
	public JSONArray getTransformedResult(List<? extends Map<Column, Object>> result, String uniqueId) throws JSONException
	{
		List<Map<Column, Object>> keyed = new ArrayList<>();
		for (Map<Column, Object> row : result)
		{
			keyed.add(rekey(row));
		}
		return FORMATTER.getTransformedDataWithDummyValue(keyed, pseudoColumns, locale, timeZone, dateFormat, uniqueId);
	}

	private List<Map<Column, Object>> getRows() throws BaseStatusCode
	{
		if (rows == null)
		{
			List<? extends Map<Column, Object>> result;
			try
			{
				result = DBDataSource.getRows(selectQuery, 0, -1);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.INFO, "Unable to read the rows of table " + tableIdentifier.getUniqueId(), e);
				throw BaseStatusCode.getBaseStatusCode(7429);
			}
			rows = new ArrayList<>();
			for (Map<Column, Object> row : result)
			{
				Map<Column, Object> keyed = rekey(row);
				Object value = (searchColumn == null) ? null : keyed.get(searchColumn);
				if (searchColumn == null || (value != null && value.toString().toLowerCase(locale).contains(searchValue)))
				{
					rows.add(keyed);
				}
			}
		}
		return rows;
	}

	private void selectIfMissing(Column column)
	{
		Column wanted = key(column);
		for (Object selected : selectQuery.getSelectColumns())
		{
			if (wanted.equals(key((Column) selected)))
			{
				return;
			}
		}
		selectQuery.addSelectColumn(wanted);
	}

	private static Map<Column, Object> rekey(Map<Column, Object> row)
	{
		Map<Column, Object> keyed = new LinkedHashMap<>();
		for (Map.Entry<Column, Object> entry : row.entrySet())
		{
			keyed.put(key(entry.getKey()), entry.getValue());
		}
		return keyed;
	}

	/**
	 * The column without alias, as the table definitions and transformer arguments name it.
	 */
	private static Column key(Column column)
	{
		return Column.getColumn(column.getTableAlias(), column.getColumnName());
	}

	/**
	 * Columns are Column objects; a column's transformer comes from its TRANSFORMER_ID.
	 */
	private static class DBFormatter extends ClientAbstractFormatter<Column>
	{
		private static final Map<String, Long> COLUMN_TRANSFORMERS = new ConcurrentHashMap<>();
		private static final Map<Long, DBTransformer> TRANSFORMERS = new ConcurrentHashMap<>();

		@Override
		protected DataConverter<Column, Object> getTransformer(Column data, String uniqueID)
		{
			Long transformerId = COLUMN_TRANSFORMERS.get(uniqueID + ":" + getCustomResultKeyName(data));
			if (transformerId == null)
			{
				return null;
			}
			try
			{
				DBTransformer transformer = TRANSFORMERS.get(transformerId);
				if (transformer == null)
				{
					transformer = new DBTransformer(transformerId);
					TRANSFORMERS.put(transformerId, transformer);
				}
				return transformer;
			}
			catch (BaseStatusCode e)
			{
				LOGGER.log(Level.INFO, "No transformer " + transformerId + " for table " + uniqueID);
				return null;
			}
		}

		@Override
		protected String getCustomResultKeyName(Column data)
		{
			return data.getTableAlias() + "_" + data.getColumnName();
		}

		@Override
		protected boolean checkAndAddtransformerCache(String uniqueID, Column data, Long transformerID)
		{
			COLUMN_TRANSFORMERS.put(uniqueID + ":" + getCustomResultKeyName(data), transformerID);
			return true;
		}

		@Override
		protected Column getNewColumn(JSONObject singleObject) throws JSONException
		{
			return Column.getColumn(singleObject.getString("COLUMN_TABLENAME"), singleObject.getString("COLUMNNAME"));
		}

		@Override
		protected boolean verifySkipListAndAllowedList(Column column, ArrayList<Column> skipList, ArrayList<Column> allowdList)
		{
			// The columns are read without skip or allowed lists: every defined column stays.
			return true;
		}
	}

	/**
	 * Calls the configured method (Object value, Map row, Map context), static or on a new
	 * instance; on any failure the value passes unchanged.
	 */
	private static class DBTransformer extends TransformerDataCollector implements DataConverter<Column, Object>
	{
		DBTransformer(Long transformId) throws BaseStatusCode
		{
			super(transformId);
		}

		@Override
		public Object transform(Object value, Map<Column, Object> data, Map<Object, Object> additionalArgs)
		{
			if (transFormerDefaultArguments != null)
			{
				additionalArgs.put(ConversionConstants.DEFAULT_ARGS, transFormerDefaultArguments);
			}
			try
			{
				Class<?> transformerClass = Class.forName(getClassName());
				Method method = transformerClass.getDeclaredMethod(getMethodName(), Object.class, Map.class, Map.class);
				Object target = Modifier.isStatic(method.getModifiers()) ? null : transformerClass.getDeclaredConstructor().newInstance();
				return method.invoke(target, value, data, additionalArgs);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.FINE, "Transformer " + getClassName() + "." + getMethodName() + " failed", e);
				return value;
			}
		}
	}
}
