/*
 * Loads the regex templates of type import_common from PatternTemplates when the class loads and
 * compiles them as named patterns. It applies those patterns to log messages and writes each named
 * group's value into a map that the caller supplies. It also reads parser rule data through
 * ClpDbUtil to list attribute keys per format, per rule or per open transform, and builds summary
 * Properties from them. The static lists commonNPatternList and commonNPatternIds are parallel:
 * index i in one belongs to index i in the other.
 */
package com.calvodex.itsf.common.settings.customparser.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.google.code.regexp.NamedMatcher;
import com.google.code.regexp.NamedPattern;
import com.calvodex.itsf.common.settings.customparser.matcher.InterruptibleCharSequence;
import com.calvodex.itsf.common.settings.customparser.matcher.TimedPatternValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ClpApi {

	public static final Logger LOGGER = Logger.getLogger(ClpApi.class.getName());
	/**
	 * Caps the follow-up find() calls. matchedCount is pre-incremented before the comparison, so
	 * the match loop body runs at most four times: the first match plus three more.
	 */
	private static final int MAX_LIMIT = 3;


	/**
	 * Filled once by the static initializer and then only read; its order fixes which id each
	 * pattern reports.
	 */
	public static List<NamedPattern> commonNPatternList = new ArrayList();
	/**
	 * Holds 1-based positions in the load order, not database keys.
	 */
	public static List<Integer> commonNPatternIds = new ArrayList();
	/**
	 * Union of every pattern's group names; the LinkedHashSet keeps first-seen order and drops
	 * names repeated across patterns.
	 */
	private static LinkedHashSet<String> commonFieldNames = new LinkedHashSet<>();


	static {
		// A failure is only logged, so the lists stay empty, or hold the patterns compiled before
		// a bad regex threw.
		try{
			initializeDefaultPatterns();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while getting common patterns from db", e); 
		}
	}

	private  static void initializeDefaultPatterns() throws DataAccessException {
		// Ids come from the order in which the database returns these rows.
		Criteria criteria = new Criteria(Column.getColumn("PatternTemplates", "TYPE"), "import_common", QueryConstants.EQUAL);
		DataObject dataObject = DataAccess.get("PatternTemplates", criteria);
		Iterator<Row> rows = dataObject.getRows("PatternTemplates");
		List<String> commonPatterns = new ArrayList<>();
		while (rows.hasNext()) {
			Row row = rows.next();
			commonPatterns.add((String) row.get("REGEX_PATTERN"));
		}
		initializeDefaultPatterns(commonPatterns);
	}

	private static void initializeDefaultPatterns(List<String> defaultPatternRegex) {
		for(int i=0 ; i < defaultPatternRegex.size(); i++){
			String patternStr = defaultPatternRegex.get(i);
			// Compiles before anything is added, so a regex that fails to compile leaves all three
			// collections in step.
			NamedPattern namedPattern = NamedPattern.compile(patternStr);
			commonNPatternIds.add(i+1);
			commonFieldNames.addAll(namedPattern.groupNames());
			commonNPatternList.add(namedPattern);
		}
	}


	/**
	 * For each format row, follows Parser_Locale2FormatMapping to its rules and appends attribute
	 * keys, then transform keys, for each rule. Keys repeated across rules stay in the list. A
	 * later row with the same format name replaces the earlier entry.
	 */
	public static Map<String, List<String>> getFormatToFields() throws DataAccessException {
		Map<String, List<String>> formatToFields = new HashMap<>();
		DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(null, null, false, "Parser_Attributes", "Parser_Attributes_Transform");
		Iterator<Row> logFormatRows = rulesDataObject.getRows("Parser_LogFormats");
		while (logFormatRows.hasNext()) {
			Row logFormatRow = (Row) logFormatRows.next();
			String curFormatName = (String) logFormatRow.get("FORMAT_NAME");
			List<String> fields = new ArrayList<>();
			Row localeFormatMapRow = rulesDataObject.getRow("Parser_Locale2FormatMapping", logFormatRow);
			Iterator<Row> rulesItr = rulesDataObject.getRows("Parser_Rules", localeFormatMapRow);
			while(rulesItr.hasNext()) {
				Row ruleRow = rulesItr.next();
				Iterator<Row> attributeRows = rulesDataObject.getRows("Parser_Attributes", ruleRow);
				Iterator<Row> attributeTransformRows = rulesDataObject.getRows("Parser_Attributes_Transform", ruleRow);
				fillAttributes(fields, attributeRows);
				fillAttributes(fields, attributeTransformRows);
			}
			formatToFields.put(curFormatName, fields);
		}
		return formatToFields;
	}

	/**
	 * Null names are passed straight to ClpDbUtil. On DataAccessException it prints the trace and
	 * returns the keys gathered so far, which may be none.
	 */
	public static List<String> getFieldsAndOpenAttributes(String formatName, String ruleName) {
		List<String> fields = new ArrayList<>();
		try{
			DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(formatName, ruleName, false, "Parser_Attributes", "Parser_Attributes_Transform");
			Iterator<Row> attributeRows = rulesDataObject.getRows("Parser_Attributes");
			Iterator<Row> attributeTransformRows = rulesDataObject.getRows("Parser_Attributes_Transform");
			fillAttributes(fields, attributeRows);
			fillAttributes(fields, attributeTransformRows);
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		return fields;
	}

	public static List<String> getFieldsAndOpenAttributes(String formatName) {
		return getFieldsAndOpenAttributes(formatName,null);
	}

	public static List<String> getFieldsAndOpenAttributes() {
		return getFieldsAndOpenAttributes(null);
	}

	/**
	 * Appends the KEY column of each row in order, without removing duplicates.
	 */
	private static void fillAttributes(Collection<String> fields, Iterator<Row> attributeRows) {
		while(attributeRows.hasNext()) {
			Row row = (Row) attributeRows.next();
			fields.add((String) row.get("KEY"));
		}
	}

	public static List<String> getFields(String formatName, String ruleName) {
		List<String> fields = new ArrayList<>();
		try{
			DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(formatName,ruleName,false, "Parser_Attributes");
			Iterator<Row> attributeRows = rulesDataObject.getRows("Parser_Attributes");
			fillAttributes(fields, attributeRows);
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		return fields;
	}

	public static List<String> getFields(String formatName) {
		return getFields(formatName, null);
	}

	public static List<String> getFields() {
		return getFields((String)null);
	}

	public static List<String> getOpenAttributes(String formatName){
		List<String> fields = new ArrayList<>();
		try{
			// Restricts transform rows to TYPE "open"; other transform types and plain attributes
			// are left out.
			Criteria criteria = new Criteria(Column.getColumn("Parser_Attributes_Transform","TYPE"),"open",QueryConstants.EQUAL);
			DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(formatName,null, false, criteria, "Parser_Attributes_Transform");
			Iterator<Row> attributeRows = rulesDataObject.getRows("Parser_Attributes_Transform");
			fillAttributes(fields, attributeRows);
		}catch(DataAccessException e){
			e.printStackTrace();
		}
		return fields;
	}
	
	public static List<String> getOpenAttributes(){
	    return getOpenAttributes(null);
	}
	
	/**
	 * One char sequence and one validator are shared by all patterns, and results builds up across
	 * them, so a later pattern can overwrite a key set earlier. A null aliasMap means every
	 * non-blank value is written.
	 */
	public static List<Integer> applyAllCommonPatterns(String message, Map results) {
		InterruptibleCharSequence charSeq = new InterruptibleCharSequence(message);
		TimedPatternValidator timedPattern = new TimedPatternValidator();
		List<Integer> matchingDefPatternIds = new ArrayList<>();

		for(int i = 0; i< commonNPatternList.size() ; i++){
			NamedPattern npattern = commonNPatternList.get(i);
			boolean gotMatches = applyCommonPattern(results, message, charSeq, npattern, timedPattern,null);
			if(gotMatches){
				matchingDefPatternIds.add(commonNPatternIds.get(i));
			}
		}
		return matchingDefPatternIds;
	}

	/**
	 * Runs a first timed match with the limit 200, then repeats find() from the end of each match.
	 * It returns true if any value was written, even when later iterations write nothing.
	 */
	public static boolean applyCommonPattern(Map resultMap, String message, InterruptibleCharSequence charSeq, NamedPattern npattern, TimedPatternValidator timedPatternValidator, HashMap<String, String> aliasMap) {
		try {
			NamedMatcher nmatcher = npattern.matcher(charSeq);
			List<String> groupNames = npattern.groupNames();
			boolean gotAtleast1Field=false;
			boolean doAliasReplacement = (aliasMap != null);
			if(timedPatternValidator.matchPatternWithTimeOut(charSeq, npattern, nmatcher, 200)){
				int findStart=  0;
				int loopCount=1,matchedCount=0;
				do{
					Map<String, String> matchedVals = nmatcher.namedGroups();
					// A match with no non-null group does not advance findStart; if end() equals
					// findStart, return now so the same position is not searched again.
					if(matchedVals.isEmpty()){
						LOGGER.log(Level.FINER, "Inside applyAllCommonPatterns, namedResultMap isEmpty & Next Find Start = {0}", nmatcher.end());
						if(nmatcher.end()==findStart){//No Change in findStart pos
							return gotAtleast1Field;
						}
						findStart=nmatcher.end();
					}else{
						LOGGER.log(Level.FINER, "After applying Default Pattern, Fields parsed = {0} for pattern {1}", new Object[]{matchedVals, npattern.namedPattern()});
						int groupNo = 0;
						boolean matchWroteField = false;
						for (String groupName : groupNames) {
							++groupNo;
							String val = matchedVals.get(groupName);
							if (val == null) {
								continue;
							}
							val=val.trim();
							int valLen = val.length();
							// Values are trimmed, and blank ones are skipped. Without an alias map
							// every value is written. With one, a value is written only if the
							// group name is an alias key or the value is not already in the map.
							if (valLen > 0 && (!doAliasReplacement ||  //when alias replacement is not used
									aliasMap.containsKey(groupName) || //when the fieldName is used as alias, it may have multiple mappings for a single value
									!resultMap.containsValue(val))) { //skip values already present in the result
								gotAtleast1Field=true;
								matchWroteField = true;
								// Gives repeated matches suffixes. If group ip matches a, then b,
								// then c, the map is {ip=a} after the first match. The second
								// match moves a to ip1 and stores b under ip2, and the third
								// stores c under ip3. The + 1 here is string concatenation.
								if (loopCount == 2) {
									String value = (String) resultMap.remove(groupName);
									if (value != null) {
										resultMap.put(groupName + 1, value); //It will be updated as groupName + 2 nextline
									}
								}
								groupName = loopCount > 1 ? (groupName + loopCount) : groupName;
								// loopCount moves on once per match that writes a field, after all
								// of its groups, so every group of one match gets the same suffix.
								try {
									resultMap.put(groupName, val);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// loopCount only advances after a match that wrote a field, so skipped
						// matches do not use up a suffix number.
						if (matchWroteField) {
							loopCount++;
						}
						// The loop goes on while findStart is before the end of the message,
						// another find succeeds from it, and the MAX_LIMIT count is not exceeded.
						findStart=nmatcher.end();
					}
				}while(findStart < message.length() && nmatcher.find(findStart) && (++matchedCount <= MAX_LIMIT));
			}
			return gotAtleast1Field;
		} catch (Exception e) {
			LOGGER.log(Level.FINER, "Exception while applying a pattern {0} for charseq  {1}", new Object[]{npattern.standardPattern(), message});
			// Values written before the exception stay in resultMap even though false is returned.
			return false;
		}
	}

	public static Set<String> getCommonFieldNames() {
		// A read-only view of the live set, not a copy.
		return Collections.unmodifiableSet(commonFieldNames);
	}
	
	/**
	 * Builds four parallel strings, one entry per format row. For formats A with fields x and y
	 * and B with none, LogTypes is "A,B," and FieldCounts is "2,0,". Any failure is printed, and
	 * the properties filled so far are returned.
	 */
	public static Properties getPropertiesForMETracker() {
		Properties prop = new Properties();

		try {
			DataObject rulesDataObject = ClpDbUtil.getRulesDataObject(null,null,false, "Parser_Attributes");
			if(rulesDataObject.size("Parser_Attributes")<0) {
				return prop;
			}

			StringBuilder logTypeBuilder = new StringBuilder();
			StringBuilder fieldCountBuilder = new StringBuilder();
			StringBuilder regexCountBuilder = new StringBuilder();
			StringBuilder fieldNameBuilder = new StringBuilder();

			Set<String> commonFields  = ClpApi.getCommonFieldNames();

			Iterator<Row> formatRows = rulesDataObject.getRows("Parser_LogFormats");
			while (formatRows.hasNext()) {
				Row formatRow = formatRows.next();
				String formatName = (String) formatRow.get("FORMAT_NAME");
				Row localeMapRow = rulesDataObject.getRow("Parser_Locale2FormatMapping", formatRow);
				Iterator<Row> ruleRows = rulesDataObject.getRows("Parser_Rules", localeMapRow);

				List<String> allFields = new ArrayList<>();
				while (ruleRows.hasNext()) {
					Row ruleRow = ruleRows.next();
					Iterator<Row> attributeRows = rulesDataObject.getRows("Parser_Attributes", ruleRow);
					fillAttributes(allFields, attributeRows);
				}
				// removeAll drops every occurrence of each common field name, so only
				// format-specific keys are counted.
				allFields.removeAll(commonFields) ;//removing default Fields
				logTypeBuilder.append(formatName).append(",");
				fieldCountBuilder.append(allFields.size()).append(",");
				// Counts every Parser_Rules row in the loaded object, so each format gets the same
				// number.
				regexCountBuilder.append(rulesDataObject.size("Parser_Rules")).append(",");
				// Each format's list is written in List.toString form, such as "[x, y]", and ends
				// with the separator "_|_".
				fieldNameBuilder.append(allFields.toString()).append("_|_");
			}

			prop.setProperty("LogTypes", logTypeBuilder.toString());
			prop.setProperty("FieldCounts", fieldCountBuilder.toString());
			prop.setProperty("RegexCounts", regexCountBuilder.toString());
			prop.setProperty("FieldNames",fieldNameBuilder.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return prop;
	}

	/**
	 * Counts rule rows across all formats and rules; returns 0 on DataAccessException.
	 */
	public static int getTotalPatternCount() {
		try {
			return ClpDbUtil.getRulesDataObject(null, null, false).size("Parser_Rules");
		} catch (DataAccessException e) {
			e.printStackTrace();
			return 0;
		}
	}
}
