/*
 * Tests JsonUtil's key ordering, pretty printing, path subsets, field exclusion and object mapping
 * on a fixed nested document.
 */
package com.elverel.utils.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JsonUtilTest {
    private static final String JSON = "{\"b\":{\"z\":1,\"y\":[{\"d\":1,\"c\":2}]},\"a\":true}";
    /**
     * The same document with keys sorted at every depth, including inside array elements, written
     * compactly.
     */
    private static final String ORDERED = "{\"a\":true,\"b\":{\"y\":[{\"c\":2,\"d\":1}],\"z\":1}}";

    private final JsonUtil m_jsonUtil = new JsonUtil();

    public static class Point {
        public int x;
        public String label;
    }

    @Test
    void ordersKeysAtEveryDepthPrettyAndCompact() throws Exception {
        assertEquals(ORDERED, m_jsonUtil.orderJson(JSON));
        final String pretty = m_jsonUtil.prettyPrintJson(JSON);
        // Pretty output puts two spaces of indentation and a space on each side of the colon; with
        // all whitespace removed it equals the compact ordered form.
        assertTrue(pretty.startsWith("{\n  \"a\" : true,\n  \"b\" : {"), pretty);
        assertEquals(ORDERED, pretty.replaceAll("\\s", ""));
    }

    @Test
    void subsetByPathOrNullWhenMissing() throws Exception {
        // A subset follows the path of keys from the root and returns that node as compact JSON in
        // its original key order, here the array under b then y.
        assertEquals("[{\"d\":1,\"c\":2}]", m_jsonUtil.jsonSubset(JSON, new String[] { "b", "y" }));
        // A path whose last key is missing yields null.
        assertNull(m_jsonUtil.jsonSubset(JSON, new String[] { "b", "x" }));
    }

    @Test
    void excludesFieldInObjectAndInEachArrayElement() throws Exception {
        final String json = "{\"items\":[{\"id\":1,\"secret\":\"x\"},{\"id\":2}],\"secret\":\"y\"}";
        // The path items, secret removes secret from each element of the items array but leaves
        // the top-level secret.
        assertEquals("{\"items\":[{\"id\":1},{\"id\":2}],\"secret\":\"y\"}",
            m_jsonUtil.jsonExclude(json, new String[] { "items", "secret" }));
        // A one-key path removes that key only at the top level, leaving the nested ones.
        assertEquals("{\"items\":[{\"id\":1,\"secret\":\"x\"},{\"id\":2}]}",
            m_jsonUtil.jsonExclude(json, new String[] { "secret" }));
    }

    @Test
    void objectRoundTripAndBadJsonEndsInJsonException() throws Exception {
        final Point point = new Point();
        point.x = 3;
        point.label = "p";
        final String json = JsonUtil.objectToJsonString(point);
        // The static and instance serialisers produce the same string for the same object.
        assertEquals(json, m_jsonUtil.jsonFromObject(point));
        final Point back = JsonUtil.objectFromJsonString(Point.class, json);
        assertEquals(3, back.x);
        assertEquals("p", back.label);

        final JsonException e = assertThrows(JsonException.class, () -> JsonUtil.objectFromJsonString(Point.class, "{not json"));
        // Malformed input surfaces as the unchecked JsonException, whose message names the target
        // class.
        assertTrue(e.getMessage().contains(Point.class.getName()), e.getMessage());
    }
}
