/*
 * Tests the YAML helper's round trip: a map is dumped in block and flow style, each with a leading
 * document marker, and the block text is loaded back to an equal value. A base64 binary tag is
 * decoded into bytes, and text naming a class the loader won't build gives null instead of an
 * exception.
 */
package com.elverel.utils.yaml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

class YamlHelperTest {

    @Test
    void dumpsBlockAndFlowWithDocumentStart() {
        final Map<String, Object> value = Collections.singletonMap("list", Arrays.asList(1, 2));
        assertEquals("---\nlist:\n- 1\n- 2\n", YamlHelper.dumpToYamlBlock(value));
        assertEquals("--- {list: [1, 2]}\n", YamlHelper.dumpToYamlFlow(value));
        // Loading the block output must give back a map equal to the input, so the list elements
        // come back as the same integers.
        assertEquals(value, YamlHelper.loadFromYaml(YamlHelper.dumpToYamlBlock(value)));
    }

    @Test
    void loadsBinaryBlob() {
        final Map<?, ?> loaded = (Map<?, ?>) YamlHelper.loadFromYaml("data: !binary |\n  aGVsbG8=\n");
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), (byte[]) loaded.get("data"));
    }

    @Test
    void unloadableTextGivesNull() {
        // the safe constructor refuses to build arbitrary classes
        assertNull(YamlHelper.loadFromYaml("!!java.io.File [\"/tmp\"]"));
    }
}
