package com.calvodex.itsf.common.settings.customparser.generator;

import com.calvodex.itsf.common.settings.customparser.matcher.TimedPatternValidator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds candidate regexes for a sample log and the field values picked from it. The input is
 * {"LOG": "...", "FIELDS": [{"FNAME": "user", "EXTRACTION": "root"}, ...]}; the result is
 * {"GEN_PATTERN": [...]} with one named group per field, most general pattern first, or
 * {"ERROR": "...", "PATTERN": "-"} when the input cannot give a pattern. ClpUtils tries the
 * candidates in order and keeps the first that reproduces every extraction, so the last
 * candidate repeats the sample word for word and always does.
 */
public class MultiFieldRegexGenerator
{

	private static final Logger LOGGER = Logger.getLogger(MultiFieldRegexGenerator.class.getName());

	/**
	 * Shared by every caller; its methods are synchronized, so verifications run one at a time.
	 */
	private static final TimedPatternValidator TIMED_PATTERN_VALIDATOR = new TimedPatternValidator();

	/**
	 * Field names become group names, so they must be what NamedPattern accepts as a name.
	 */
	private static final String FIELD_NAME_REGEX = "\\w+";

	/**
	 * Characters that need a backslash to stand for themselves in a regex.
	 */
	private static final String REGEX_META = "\\^$.|?*+()[]{}";
	/**
	 * Inside [...], - and & need one as well.
	 */
	private static final String CLASS_META = "-&";

	/**
	 * Only the last token before the first field is kept, together with the whitespace before
	 * it, e.g. "... password for " gives "\s+for\s+"; typed field bodies; the character after the
	 * last field.
	 */
	private static final int CONTEXT = 0;
	/**
	 * The whole line from ^ to $, with whitespace runs as \s+ and digit runs as \d+; typed field
	 * bodies.
	 */
	private static final int ANCHORED = 1;
	/**
	 * The whole line as it is, each field as ".*?".
	 */
	private static final int LAZY = 2;
	/**
	 * The whole line as it is, each field as its own value.
	 */
	private static final int EXACT = 3;

	public static TimedPatternValidator getTimedPatternValidatorObj()
	{
		return TIMED_PATTERN_VALIDATOR;
	}

	public String getPreparedJSONResult(String regexGenInput)
	{
		JSONObject result = new JSONObject();
		try
		{
			JSONObject input = new JSONObject(regexGenInput);
			String log = input.optString("LOG");
			List<Field> fields = locateFields(log, input.optJSONArray("FIELDS"));
			Set<String> patterns = new LinkedHashSet<>();
			for (int mode = CONTEXT; mode <= EXACT; mode++)
			{
				patterns.add(buildPattern(log, fields, mode));
			}
			result.put("GEN_PATTERN", new JSONArray(patterns));
			LOGGER.log(Level.FINE, "Generated patterns {0}", patterns);
		}
		catch (IllegalArgumentException | JSONException e)
		{
			LOGGER.log(Level.INFO, "Pattern not generated: {0}", e.getMessage());
			// "-" is the no-match marker that ClpUtils.createPattern reads, so the error reaches
			// the client instead of an empty result.
			result.put("ERROR", e.getMessage());
			result.put("PATTERN", "-");
		}
		return result.toString();
	}

	/**
	 * Each value is looked for at or after the end of the field before it, so fields given in log
	 * order take successive occurrences; failing that, its first occurrence that overlaps no
	 * field already placed is taken. The fields are returned in log order.
	 */
	private static List<Field> locateFields(String log, JSONArray fieldsInput)
	{
		if (log.isEmpty())
		{
			throw new IllegalArgumentException("No log given to generate a pattern");
		}
		if (fieldsInput == null || fieldsInput.length() == 0)
		{
			throw new IllegalArgumentException("No field selected in the log");
		}
		List<Field> fields = new ArrayList<>();
		Set<String> names = new HashSet<>();
		int from = 0;
		for (int i = 0; i < fieldsInput.length(); i++)
		{
			JSONObject fieldInput = fieldsInput.optJSONObject(i);
			String name = fieldInput == null ? "" : fieldInput.optString("FNAME");
			String value = fieldInput == null ? "" : fieldInput.optString("EXTRACTION");
			if (!name.matches(FIELD_NAME_REGEX))
			{
				throw new IllegalArgumentException("Invalid field name '" + name + "': use only letters, digits and _");
			}
			if (!names.add(name))
			{
				throw new IllegalArgumentException("Field name '" + name + "' is used more than once");
			}
			if (value.isEmpty())
			{
				throw new IllegalArgumentException("No value selected for field '" + name + "'");
			}
			int start = findFree(log, value, from, fields);
			if (start < 0)
			{
				start = findFree(log, value, 0, fields);
			}
			if (start < 0)
			{
				throw new IllegalArgumentException("The value of field '" + name + "' is not found in the log");
			}
			fields.add(new Field(name, value, start));
			from = start + value.length();
		}
		fields.sort((f1, f2) -> Integer.compare(f1.start, f2.start));
		return fields;
	}

	private static int findFree(String log, String value, int from, List<Field> placed)
	{
		for (int start = log.indexOf(value, from); start >= 0; start = log.indexOf(value, start + 1))
		{
			int end = start + value.length();
			boolean overlaps = false;
			for (Field field : placed)
			{
				overlaps |= start < field.end && field.start < end;
			}
			if (!overlaps)
			{
				return start;
			}
		}
		return -1;
	}

	private static String buildPattern(String log, List<Field> fields, int mode)
	{
		boolean typed = mode == CONTEXT || mode == ANCHORED;
		StringBuilder pattern = new StringBuilder();
		String prefix = log.substring(0, fields.get(0).start);
		if (mode == CONTEXT)
		{
			int tokenStart = prefix.length();
			while (tokenStart > 0 && isSpace(prefix.charAt(tokenStart - 1)))
			{
				tokenStart--;
			}
			while (tokenStart > 0 && !isSpace(prefix.charAt(tokenStart - 1)))
			{
				tokenStart--;
			}
			while (tokenStart > 0 && isSpace(prefix.charAt(tokenStart - 1)))
			{
				tokenStart--;
			}
			prefix = prefix.substring(tokenStart);
			if (tokenStart == 0)
			{
				pattern.append('^');
			}
		}
		else
		{
			pattern.append('^');
		}
		pattern.append(render(prefix, typed));

		for (int i = 0; i < fields.size(); i++)
		{
			Field field = fields.get(i);
			String body;
			if (typed)
			{
				body = typedBody(field.value, field.end < log.length() ? log.charAt(field.end) : -1);
			}
			else if (mode == LAZY)
			{
				body = ".*?";
			}
			else
			{
				body = render(field.value, false);
			}
			pattern.append("(?<").append(field.name).append('>').append(body).append(')');
			if (i + 1 < fields.size())
			{
				pattern.append(render(log.substring(field.end, fields.get(i + 1).start), typed));
			}
		}

		String suffix = log.substring(fields.get(fields.size() - 1).end);
		if (mode == CONTEXT)
		{
			if (suffix.isEmpty())
			{
				pattern.append('$');
			}
			else
			{
				pattern.append(render(suffix.substring(0, Character.charCount(suffix.codePointAt(0))), true));
			}
		}
		else
		{
			pattern.append(render(suffix, typed)).append('$');
		}
		return pattern.toString();
	}

	/**
	 * The body of a field's group, from its value and the character after it in the log (-1 at
	 * the end): digits give \d+; a value without whitespace gives \S+, or [^\s<c>]+ when it
	 * stops at a character c it does not hold; a value with whitespace gives [^<c>]+ or .+?, and
	 * .+ at the end of the log.
	 */
	private static String typedBody(String value, int next)
	{
		if (value.chars().allMatch(c -> c >= '0' && c <= '9'))
		{
			return "\\d+";
		}
		boolean hasSpace = value.chars().anyMatch(c -> isSpace((char) c));
		if (next < 0)
		{
			return hasSpace ? ".+" : "\\S+";
		}
		char stop = (char) next;
		boolean stopInValue = value.indexOf(stop) >= 0;
		if (!hasSpace)
		{
			if (isSpace(stop))
			{
				return "\\S+";
			}
			return stopInValue ? "\\S+?" : "[^\\s" + escapeInClass(stop) + "]+";
		}
		return isSpace(stop) || stopInValue ? ".+?" : "[^" + escapeInClass(stop) + "]+";
	}

	/**
	 * Quotes text for a regex one character at a time. Quoting with \Q...\E or [..] is avoided
	 * because NamedPattern counts a "(" inside them as a group. With generalize, whitespace runs
	 * become \s+ and digit runs \d+.
	 */
	private static String render(String text, boolean generalize)
	{
		StringBuilder regex = new StringBuilder();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (generalize && (isSpace(c) || isDigit(c)))
			{
				boolean space = isSpace(c);
				while (i < text.length() && (space ? isSpace(text.charAt(i)) : isDigit(text.charAt(i))))
				{
					i++;
				}
				regex.append(space ? "\\s+" : "\\d+");
			}
			else
			{
				regex.append(escape(c));
				i++;
			}
		}
		return regex.toString();
	}

	/**
	 * Inside [...] a "(" is escaped too, since NamedPattern would count it as a group.
	 */
	private static String escapeInClass(char c)
	{
		return CLASS_META.indexOf(c) >= 0 ? "\\" + c : escape(c);
	}

	private static String escape(char c)
	{
		switch (c)
		{
			case ' ':
				return " ";
			case '\t':
				return "\\t";
			case '\n':
				return "\\n";
			case '\r':
				return "\\r";
			case '\f':
				return "\\f";
			case '\u000B':
				return "\\x0B";
			default:
				return REGEX_META.indexOf(c) >= 0 ? "\\" + c : String.valueOf(c);
		}
	}

	/**
	 * The characters that \s matches.
	 */
	private static boolean isSpace(char c)
	{
		return c == ' ' || c == '\t' || c == '\n' || c == '\u000B' || c == '\f' || c == '\r';
	}

	private static boolean isDigit(char c)
	{
		return c >= '0' && c <= '9';
	}

	private static class Field
	{
		private final String name;
		private final String value;
		private final int start;
		private final int end;

		private Field(String name, String value, int start)
		{
			this.name = name;
			this.value = value;
			this.start = start;
			this.end = start + value.length();
		}
	}
}
