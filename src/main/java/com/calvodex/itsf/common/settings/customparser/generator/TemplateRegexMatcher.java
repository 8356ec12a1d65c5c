/*
 * Finds which standard pattern templates occur in a piece of text and reports each hit as a JSON
 * object. The static block runs the template regeneration once when the class is first
 * initialized, so the REGEX_PATTERN values that loadTemplates reads have been rebuilt first. Each
 * instance then compiles its template list once in the constructor and reuses it for every
 * matchPattern call.
 */
package com.calvodex.itsf.common.settings.customparser.generator;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.itsf.common.settings.customparser.util.ClpUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRegexMatcher
{

	private List<PatternTemplate> templateArray;

	static
	{
		TemplateHandler.updateRegexTemplates();
	}

	public TemplateRegexMatcher() throws DataAccessException
	{
		templateArray = new ArrayList<>();

		loadTemplates();
	}

	/**
	 * Only the first match of each template is reported, with its start and end offsets, the full
	 * regex, the matched text and a field name. The name-count map is built once per call from the
	 * existing fields and shared by every template's name lookup in that call.
	 */
	public JSONArray matchPattern(String data, Collection<String> existingFields) throws JSONException
	{
		JSONArray matchDetails = new JSONArray();

		Map<String, Integer> nameToCount = ClpUtils.getNameToCountMap(existingFields);
		for (PatternTemplate patternTemplate : templateArray)
		{
			Matcher matcher = patternTemplate.getMatcher();
			// Reset points the template's stored matcher at the new input and clears its state
			// from any earlier call.
			if (matcher.reset(data).find())
			{
				JSONObject matchDetail = new JSONObject();
				matchDetail.put("start", matcher.start());
				matchDetail.put("end", matcher.end());
				matchDetail.put("pattern", patternTemplate.getRegex());
				matchDetail.put("name", ClpUtils.getUniqueName(patternTemplate.getName(), nameToCount));
				matchDetail.put("value", matcher.group());
				matchDetails.put(matchDetail);
			}
		}

		return matchDetails;
	}

	private void loadTemplates() throws DataAccessException
	{

		// Only rows flagged STANDARD and of TYPE "template" become matchers; each regex is
		// compiled as it is loaded.
		Criteria criteria = new Criteria(new Column(PatternTemplate.PATTERN_TEMPLATE, "STANDARD"), true, QueryConstants.EQUAL);
		criteria = criteria.and(new Criteria(Column.getColumn(PatternTemplate.PATTERN_TEMPLATE, "TYPE"), "template", QueryConstants.EQUAL));
		DataObject tempDO = DataAccess.get(PatternTemplate.PATTERN_TEMPLATE, criteria);
		Iterator rows = tempDO.getRows(PatternTemplate.PATTERN_TEMPLATE);
		Row tRow;
		while (rows.hasNext())
		{
			tRow = (Row) rows.next();
			PatternTemplate temp = new PatternTemplate();
			temp.setName((String) tRow.get("PATTERN_NAME"));
			temp.setPrefix((String) tRow.get("PREFIX"));
			temp.setSuffix((String) tRow.get("SUFFIX"));
			temp.setRegex((String) tRow.get("REGEX_PATTERN"));
			temp.setRawPattern((String) tRow.get("RAW_PATTERN"));
			templateArray.add(temp);
		}
	}
}
