/*
 * Encodes a string array as one delimited string of quoted, escaped items and decodes it back with
 * a regular expression. Encoding doubles the escape character and puts an escape before each
 * quote. Decoding finds each quoted item, optionally preceded by a delimiter and whitespace, and
 * strips those escapes.
 */
package com.elverel.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  This class implements common string utility methods.
 */
public abstract class StringUtils {
    private static Pattern s_regexPattern;
    /**
     * Regex metacharacters, sorted in the static block because escapeRegexChars searches them with
     * binarySearch.
     */
    private static char[] s_regexEscapeChars = { '.', '^', '$', '*', '+', '?', '(', ')', '[', ']', '{', '}', '\\', '|' };

    static {
        // Group 1 captures the opening quote, either double or single here, and the backreference
        // requires the same quote to close the item. Group 2 is the item text: the lookahead lets
        // an escape consume the next char, so an escaped quote does not end the item.
        s_regexPattern = Pattern.compile("(?:(?:\\s*,\\s*)?)([\"\'])((?:(?=(\\\\?))\\3.)*?)\\1");
        Arrays.sort(s_regexEscapeChars);
    }

    public static String encodeArrayToString(final String[] strs) {
        return encodeArrayToString(strs, ',', '"', '\\');
    }

    public static String[] decodeStringToArray(final String str) {
        return decodeStringToArray(str, s_regexPattern, '"', '\\');
    }

    public static String encodeArrayToString(final String[] strs, final char delimiter,
                                             final char quote, final char escapeChar) {
        if (strs == null) return null;
        if (strs.length == 0) return "";
        final StringBuilder sb = new StringBuilder();
        boolean first = true;
        final String f  = String.valueOf(quote);
        final String r = escapeChar + f;
        final String e = String.valueOf(escapeChar);
        for (final String str : strs) {
            if (first) {
                first = false;
            } else {
                sb.append(delimiter);
            }
            // Escapes are doubled before quotes are escaped, so a"b\ becomes "a\"b\\" and the
            // escape added before the quote is not doubled again.
            sb.append(quote).append(str.replace(e, e + e).replace(f, r)).append(quote);
        }
        return sb.toString();
    }

    public static String[] decodeStringToArray(final String str, final char delimiter,
                                               final char quote, final char escapeChar) {
        if (str == null) return null;
        if (str.isEmpty()) return new String[0];
        final String patternStr = String.format("(?:(?:\\s*%s\\s*)?)([%s])((?:(?=(%s?))\\3.)*?)\\1", escapeRegexChars(delimiter),
                escapeRegexChars(quote), escapeRegexChars(escapeChar));
        final Pattern pattern = Pattern.compile(patternStr);
        return decodeStringToArray(str, pattern, quote, escapeChar);
    }

    private static String escapeRegexChars(final char ch) {
        if (Arrays.binarySearch(s_regexEscapeChars, ch) >= 0) {
            return "\\" + String.valueOf(ch);
        } else {
            return String.valueOf(ch);
        }
    }

    private static String[] decodeStringToArray(final String str, final Pattern pattern,
                                                final char quote, final char escapeChar ) {
        if (str == null) return null;
        if (str.isEmpty()) return new String[0];
        final String e = escapeRegexChars(escapeChar);
        final String f = e + "(" + e + "|" + escapeRegexChars(quote) + ")";
        final Matcher matcher = pattern.matcher(str);
        final List<String> names = new ArrayList<>();
        while (matcher.find())
        {
            // Each escape-escape or escape-quote pair is replaced by its second char, which
            // reverses the encoding; find() skips any text outside quotes.
            names.add(matcher.group(2).replaceAll(f, "$1"));
        }
        return names.toArray(new String[names.size()]);
    }
}
