/*
 * Holds one named regex template read from the PatternTemplates table and keeps a compiled,
 * reusable matcher for it. Prefix and suffix must be set before setRegex, because setRegex reads
 * them once when it builds the final expression and compiles it.
 */
package com.calvodex.itsf.common.settings.customparser.generator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternTemplate {
    public static final String PATTERN_TEMPLATE = "PatternTemplates";

    private String name;
    private String prefix;
    private String suffix;
    private String rawPattern;
    private Matcher matcher;

    private String regex;

    public String getRegex() {
        return regex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;

    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSuffix() {
        return suffix;
    }


    /**
     * Wraps the given regex in any non-null prefix and suffix, so prefix "^", regex "\d+" and
     * suffix "$" give "^\d+$". The compiled matcher starts on an empty string; callers reset it
     * onto their own input.
     */
    public void setRegex(String regex) {
        if (prefix != null) {
            regex = prefix + regex;
        }
        if (suffix != null) {
            regex = regex + suffix;
        }
        this.regex = regex;
        Pattern pattern = Pattern.compile(regex);
        this.matcher = pattern.matcher("");
    }

    public void setRawPattern(String rawregex) {
        this.rawPattern = rawregex;
    }

    public String getRawPattern() {
        return rawPattern;
    }

    public Matcher getMatcher() {
        return matcher;
    }

    public String getName() {
        return name;
    }
}
