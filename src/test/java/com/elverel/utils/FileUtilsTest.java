/*
 * Round-trips a map through FileUtils: it creates a temp file, writes the map to it as JSON, reads
 * it back as a Map and compares the two by equals.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FileUtilsTest {

  @Test
  void writesJsonToTempFileAndReadsItBack() throws Exception {
    final File file = FileUtils.createTempFile("elverel", ".json");
    try {
      assertTrue(file.isFile());
      final Map<String, Object> value = Map.of("name", "elverel", "tags", List.of("a", "b"));
      FileUtils.writeJsonToFile(file, value);
      assertEquals(value, FileUtils.readJsonFile(file, Map.class));
    } finally {
      // The delete runs in finally, so the temp file is removed even when an assertion fails.
      file.delete();
    }
  }
}
