/*
 * Expands the raw patterns of the PatternTemplates rows of type "template" into plain regexes and
 * writes each result back to its row's REGEX_PATTERN column. A placeholder of the form %{NAME},
 * %{NAME:} or %{NAME:group} is replaced by the regex already built for NAME. A shared
 * name-to-regex dictionary exists only while updateRegexTemplates runs and fills as rows are
 * processed, so a placeholder can only refer to a template handled earlier in the same pass.
 */
package com.calvodex.itsf.common.settings.customparser.generator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.code.regexp.NamedPattern;
import com.calvodex.ads.fw.common.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  * TemplateHandler class will convert predefined pattern to raw regex    *
 */
public class TemplateHandler
{

	private static final Logger LOGGER = Logger.getLogger(TemplateHandler.class.getName());

	private static Map<String, String> regexDictionary;


	/**
	 * Any failing row (an unknown placeholder name or an invalid regex) throws before the single
	 * persistence update, so no row is saved in that run and the failure is only logged. The
	 * dictionary is cleared afterwards whether or not the update succeeded.
	 */
	public static void updateRegexTemplates()
	{
		try
		{
			/**
			 * Creating empty map
			 */
			regexDictionary = new HashMap<String, String>();

			/**
			 * Loading template rows from the PatternTemplates table
			 */
			String tableName = PatternTemplate.PATTERN_TEMPLATE;
			Table table = new Table(tableName);
			SelectQuery query = new SelectQueryImpl(table);
			query.addSelectColumn(new Column(tableName, "*"));

			Criteria cri_type = new Criteria(Column.getColumn(tableName, "TYPE"), "template", QueryConstants.EQUAL);
			query.setCriteria(cri_type);

			DataObject regexDO = CommonUtil.getPersistence().get(query);
			Iterator regexIT = regexDO.getRows(tableName);
			Row row;
			while (regexIT.hasNext())
			{
				row = (Row) regexIT.next();
				row.set("REGEX_PATTERN", regexCompile((String) row.get("PATTERN_NAME"), (String) row.get("RAW_PATTERN")));
				regexDO.updateRow(row);
			}

			CommonUtil.getPersistence().update(regexDO);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while updating template", e);
		}
		finally
		{
			regexDictionary = null;
		}
	}

	private static String regexCompile(String name, String pattern)
		throws Exception
	{
		// Placeholders are expanded before the check, so the compiled text is the final regex that
		// is stored.
		pattern = digestExpression(pattern);
		// validate regex pattern
		NamedPattern.compile(pattern);

		// When two rows share a name, the first one processed stays in the dictionary; a later row
		// still gets its own REGEX_PATTERN.
		if (!regexDictionary.containsKey(name))
		{
			regexDictionary.put(name, pattern);
		}
		return pattern;
	}

	private static String digestExpression(String originalExpression)
		throws Exception
	{
		final String PATTERN_START = "%{";
		final String PATTERN_STOP = "}";
		final char PATTERN_DELIMITER = ':';

		// Each pass replaces the first placeholder, then searches again from the start, so text
		// brought in by a replacement is scanned too. The loop ends when no complete "%{...}"
		// remains.
		while (true)
		{
			int PATTERN_START_INDEX = originalExpression.indexOf(PATTERN_START);
			// The closing brace is searched for only after the opening one, so a stray "}" earlier
			// in the text is not treated as the end.
			int PATTERN_STOP_INDEX = originalExpression.indexOf(PATTERN_STOP, PATTERN_START_INDEX + PATTERN_START.length());

			if (PATTERN_START_INDEX < 0 || PATTERN_STOP_INDEX < 0)
			{
				break;
			}
			String grokPattern = originalExpression.substring(PATTERN_START_INDEX + PATTERN_START.length(), PATTERN_STOP_INDEX);

			// The pattern is either LABEL or LABEL:name
			int PATTERN_DELIMITER_INDEX = grokPattern.indexOf(PATTERN_DELIMITER);
			String regexName = grokPattern;
			String groupName = null;

			if (PATTERN_DELIMITER_INDEX >= 0)
			{
				regexName = grokPattern.substring(0, PATTERN_DELIMITER_INDEX);
				groupName = grokPattern.substring(PATTERN_DELIMITER_INDEX + 1);
			}


			String dictionaryValue = null;
			dictionaryValue = regexDictionary.get(regexName);

			if (dictionaryValue == null)
			{
				throw new Exception("In dictionary there is no regex for pattern name = " + regexName);
			}

			// nested templates are not expanded; stop here
			if (dictionaryValue.contains("%{"))
			{
				break;
			}

			String replacement = dictionaryValue;
			// With dictionary entry IP as "\d+": "%{IP:src}" becomes "(?<src>\d+)", "%{IP:}"
			// becomes "(\d+)", and "%{IP}" becomes "\d+" with no group.
			if (null != groupName && !groupName.equals(""))
			{
				replacement = "(?<" + groupName + ">" + dictionaryValue + ")";
			}
			else if (null != groupName)
			{
				replacement = "(" + dictionaryValue + ")";
			}
			// The whole placeholder, braces included, is replaced.
			originalExpression = new StringBuilder(originalExpression).replace(PATTERN_START_INDEX, PATTERN_STOP_INDEX + PATTERN_STOP.length(), replacement).toString();
		   }

		return originalExpression;
	}

}
