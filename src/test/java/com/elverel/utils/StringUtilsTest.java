/*
 * Round-trips string arrays through StringUtils' quoted encoding. Each value is wrapped in quotes
 * and the values are separated by the delimiter; quote characters inside a value are preceded by
 * the escape character.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {
    private static final String[] VALUES = { "plain", "a,b", "say \"hi\"", "" };

    @Test
    void encodesAndDecodesQuotedArray() {
        final String encoded = StringUtils.encodeArrayToString(VALUES);
        assertEquals("\"plain\",\"a,b\",\"say \\\"hi\\\"\",\"\"", encoded);
        assertArrayEquals(VALUES, StringUtils.decodeStringToArray(encoded));
        // Values containing backslashes, one at the end of a value and one just before a quote,
        // still decode to the original strings.
        final String[] paths = { "C:\\dir\\", "a\\\"b" };
        assertArrayEquals(paths, StringUtils.decodeStringToArray(StringUtils.encodeArrayToString(paths)));
    }

    @Test
    void customDelimiterQuoteAndEscape() {
        final String[] values = { "it's", "x|y" };
        final String encoded = StringUtils.encodeArrayToString(values, '|', '\'', '#');
        // With ' as the quote and # as the escape, the apostrophe in it's becomes #'; the | inside
        // x|y needs no escape because it lies within quotes.
        assertEquals("'it#'s'|'x|y'", encoded);
        assertArrayEquals(values, StringUtils.decodeStringToArray(encoded, '|', '\'', '#'));
    }
}
