package com.calvodex.itsf.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.translate.CharSequenceTranslator;
import org.apache.commons.lang3.text.translate.EntityArrays;
import org.apache.commons.lang3.text.translate.LookupTranslator;

public class StringUtil {
    private static final Logger LOGGER = Logger.getLogger(StringUtil.class.getName());
    
    /**
     * needle is a regular expression, so characters such as "." or "(" match as patterns.
     * occurence counts from 1; when there are fewer matches, or occurence is 0 or less,
     * IndexOutOfBoundsException is thrown.
     */
    public static int findNthIndexOf(String str, String needle, int occurence)
            throws IndexOutOfBoundsException
    {
        int index = -1;

        Pattern pattern = Pattern.compile(needle, Pattern.MULTILINE);
        Matcher matchr = pattern.matcher(str);

        while (matchr.find())
        {
            if (--occurence == 0)
            {
                index = matchr.start();
                break;
            }
        }

        if (index < 0)
        {
            throw new IndexOutOfBoundsException();
        }

        return index;
    }
    
    /**
     * A null input gives an empty string instead of an exception.
     */
    public static String encodeHTML(String input) {
        if (input != null) {
            return StringEscapeUtils.escapeHtml4(input);
        } else {
            LOGGER.info("CommonUtil encodeHTML Null Pointer Exception");
            return "";
        }
    }

    public static String decodeHTML(String input) {
        if (input != null) {
            return StringEscapeUtils.unescapeHtml4(input);
        } else {
            LOGGER.info("CommonUtil decodeHTML Null Pointer Exception");
            return "";
        }
    }
    
    /**
     * Escapes double quotes, backslashes and Java control characters
     * (tab, cr, ff, etc.) in a {@code String}.
     *
     * <p>Example:
     * </p><pre>
     * input string: He didn't say, "Stop!"
     * output string: He didn't say, \"Stop!\"
     * </pre>
     */

    public static final CharSequenceTranslator ESCAPE_JAVA = new LookupTranslator(new String[][] { { "\"", "\\\"" },
            { "\\", "\\\\" } })
            .with(new CharSequenceTranslator[] { new LookupTranslator(EntityArrays.JAVA_CTRL_CHARS_ESCAPE()) });

    /**
     * Returns null for null input, unlike encodeHTML which returns an empty string.
     */
    public static String getEscapedString(String value) {
        String result = null;
        if(value!=null){
            result = ESCAPE_JAVA.translate(value);
        }
        return result;
    }
    
    /**
     * Null and empty entries are skipped, but a skipped last entry leaves a trailing comma, for
     * example ["a","b",""] gives "a,b,". Returns null for a null or empty list.
     */
    public static String listToString(List<String> attributeList) {
        if ((attributeList != null) && !attributeList.isEmpty()) {
            StringBuffer buffer = new StringBuffer();

            for (int index = 0; index < attributeList.size(); index++) {
                if ((attributeList.get(index) != null) && !attributeList.get(index).isEmpty()) {
                    if (index == (attributeList.size() - 1)) {
                        buffer
                            .append(attributeList.get(index));
                    } else {
                        buffer.append(attributeList.get(index)).append(",");
                    }
                }
            }

            return buffer.toString();
        }

        return null;
    }
    
    public static String longListToString(List<Long> attributeList) {
        if ((attributeList != null) && !attributeList.isEmpty()) {
            StringBuffer buffer = new StringBuffer();

            for (int index = 0; index < attributeList.size(); index++) {
                if ((attributeList.get(index) != null)){
                    if (index == (attributeList.size() - 1)) {
                        buffer.append(attributeList.get(index));
                    } else {
                        buffer.append(attributeList.get(index)).append(",");
                    }
                }
            }

            return buffer.toString();
        }

        return null;
    }
    
    /**
     * This method is used to construct a string(comma separated) from an array of objects 
     * @param data, array of objects 
     * @return comma separated string
     */
    public static String arrayToString(Object[] data){
        StringBuffer buffer = new StringBuffer();
        
        for(int index=0;index<data.length;index++){
            buffer.append(data[index].toString());
            if(index<data.length -1){
                buffer.append(",");
            }
        }
        return buffer.toString();
 
    }

    /**
     * This method is used to construct a list of longs from an array of strings 
     * @param requestedGroupIDs, array of requested Group ID(String formatted)
     * @return List of Group IDs(Long Formatted)
     */
    public static List<Long> stringArryToLongList(String[] requestedGroupIDs){
        List<Long> list = new ArrayList<Long>();
        for(String id:requestedGroupIDs){
            list.add(Long.parseLong(id));
        }
        return list;
    }
    
    /**
     * This method is used to construct an array of longs from an array of strings 
     * @param requestedGroupIDs, array of requested Group ID(String formatted)
     * @return Array of Group IDs(Long Formatted)
     */
    public static Long[] stringArryToLongArray(String[] requestedGroupIDs){
        Long[] result = new Long[requestedGroupIDs.length] ;
        for(int index =0;index < requestedGroupIDs.length;index++){
            result[index] = Long.parseLong(requestedGroupIDs[index]) ;
        }
        return result;
    }

    /**
     * This method is used to construct an array of longs from a delimited string 
     * @param deviceIds, IDs separated by the given delimiter
     * @param split, delimiter regex
     * @return Array of IDs(Long Formatted)
     */
    public static Long[] stringToLongArray(String deviceIds, String split){
        String[] array = deviceIds.split(split);
        return stringArryToLongArray(array);
    }
    
    public static boolean isNumeric(String str) {
        return StringUtils.isNumeric(str);
    }

    public static String escapeString(String query) {
        // "&&" and "||" come before the single characters, and none of the sequences is a
        // backslash, so the backslashes added here are never escaped again.
        String[] sequences= {"&&","||","!","(",")","{","}","[","]","^","\"","~","*","?",":"};
        for(String sequence:sequences) {
            if(query.contains(sequence)) {
                query = query.replace(sequence, String.format("\\%s",sequence));
            }
        }
        return query;
    }

    public static boolean isNullOrEmpty(String string) {
        // Whitespace-only strings count as empty.
        return string == null || string.trim().length() == 0;
    }

    public static boolean isNotNullAndNotEmpty(String string) {
        return !isNullOrEmpty(string);
    }
}
