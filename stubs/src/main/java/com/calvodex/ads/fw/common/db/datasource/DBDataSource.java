/* Stand-in for the maker's framework data source: runs select queries into rows keyed by column (written from its callers in this project). */
package com.calvodex.ads.fw.common.db.datasource;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.api.TableMetaData;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SQLGenerator;
import com.adventnet.ds.query.SelectQuery;
import com.calvodex.ads.fw.common.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.common.i18n.I18N;
import com.calvodex.ads.fw.common.table.constants.SearchCondition;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DBDataSource {

	/**
	 * Runs the query and returns at most limit rows, skipping the first offset rows. Each row maps
	 * the query's select columns to their values; a "*" column gives one entry per column of its
	 * table(s), keyed Column.getColumn(table alias, column name). The query itself is not changed.
	 *
	 * @param limit the number of rows, or a negative number for all
	 * @throws Exception when the query cannot be built or run
	 */
	public static LinkedList<HashMap<Column, Object>> getRows(SelectQuery query, int offset, int limit) throws Exception {
		SelectQuery window = (SelectQuery) query.clone();
		if (limit >= 0) {
			window.setRange(new Range(offset + 1, limit));
		}
		List<Column> keys = getResultColumns(window);
		LinkedList<HashMap<Column, Object>> rows = new LinkedList<>();
		try (Connection connection = RelationalAPI.getInstance().getConnection()) {
			DataSet result = RelationalAPI.getInstance().executeQuery(window, connection);
			try {
				while (result.next()) {
					HashMap<Column, Object> row = new HashMap<>();
					for (int index = 0; index < keys.size(); index++) {
						row.put(keys.get(index), result.getValue(index + 1));
					}
					rows.add(row);
				}
			} finally {
				result.close();
			}
		}
		return rows;
	}

	/**
	 * Searches rows by the text shown for a column rather than the value stored: where the
	 * translation column of a row is true, the stored value is a resource key and its text in the
	 * locale is matched. Runs the whole query, keeps the rows whose text contains the search text
	 * (ignoring case) and returns the page of them from offset (counted from 0), at most limit rows.
	 *
	 * @param searchColumn      the column searched, such as an alert name
	 * @param searchText        the text searched for
	 * @param translationColumn the boolean column telling whether searchColumn holds a resource key
	 * @param condition         how the text is compared; callers ask for CONTAINS_IGNORE_CASE only
	 * @param translate         whether to translate; callers always ask for it
	 */
	public static KeyBasedSearchResult getKeyBasedSearchResult(Column searchColumn, String searchText, SelectQuery query, Column translationColumn,
			Locale locale, int offset, int limit, SearchCondition condition, boolean translate) throws Exception {
		SelectQuery all = (SelectQuery) query.clone();
		List<Column> selected = all.getSelectColumns();
		if (!selected.isEmpty() && !selected.contains(searchColumn)) {
			all.addSelectColumn(searchColumn);
		}
		if (!selected.isEmpty() && !selected.contains(translationColumn)) {
			all.addSelectColumn(translationColumn);
		}
		ADSResourceBundle bundle = I18N.getInstance().getBundle(locale);
		String wanted = searchText.toLowerCase(locale);

		LinkedList<HashMap<Column, Object>> matching = new LinkedList<>();
		for (HashMap<Column, Object> row : getRows(all, 0, -1)) {
			Object value = row.get(searchColumn);
			if (value == null) {
				continue;
			}
			String text = value.toString();
			if (Boolean.TRUE.equals(row.get(translationColumn))) {
				text = bundle.getString(text);
			}
			if (text.toLowerCase(locale).contains(wanted)) {
				matching.add(row);
			}
		}
		LinkedList<HashMap<Column, Object>> page = new LinkedList<>();
		int end = (int) Math.min((long) offset + limit, matching.size());
		for (int index = offset; index < end; index++) {
			page.add(matching.get(index));
		}
		return new KeyBasedSearchResult(page, matching.size());
	}

	/**
	 * The key of each result column, in the order of the result: the select column itself, or for
	 * the columns a "*" spreads, Column.getColumn(table alias, column name).
	 */
	private static List<Column> getResultColumns(SelectQuery query) throws Exception {
		SQLGenerator.Sql layout = SQLGenerator.select(query, false, true);
		List<Column> selected = query.getSelectColumns();
		List<Column> keys = new ArrayList<>();
		if (selected.isEmpty()) {
			for (int index = 0; index < layout.aliases.size(); index++) {
				keys.add(Column.getColumn(layout.aliases.get(index), layout.columns.get(index)));
			}
			return keys;
		}
		for (Column column : selected) {
			int index = keys.size();
			boolean allColumns = "*".equals(column.getColumnName()) && index < layout.aliases.size() && layout.aliases.get(index) != null;
			if (!allColumns) {
				keys.add(column);
				continue;
			}
			int spread = 0;
			for (String alias : layout.tables.keySet()) {
				if (column.getTableAlias() == null || column.getTableAlias().equals(alias)) {
					spread += TableMetaData.of(layout.tables.get(alias)).getColumns().size();
				}
			}
			for (int i = index; i < index + spread; i++) {
				keys.add(Column.getColumn(layout.aliases.get(i), layout.columns.get(i)));
			}
		}
		return keys;
	}
}
