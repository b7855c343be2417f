/*
 * Tests the zip builder with in-memory buffering and with a temporary file. A helper reads every
 * entry of a written archive into a sorted name-to-text map, so each check can compare entry
 * contents by path. One test checks that files, streams and empty directories land under their
 * given paths. The other checks that a missing source file and any add after close are rejected.
 */
package com.elverel.utils.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipBuilderTest {

  private static Map<String, String> entries(Path zip) throws Exception {
    final Map<String, String> entries = new TreeMap<>();
    try (ZipFile zipFile = new ZipFile(zip.toFile())) {
      for (ZipEntry entry : Collections.list(zipFile.entries())) {
        // Each entry body is read fully and decoded as UTF-8, so a directory entry maps to an
        // empty string.
        entries.put(entry.getName(), new String(zipFile.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return entries;
  }

  @Test
  void addsFilesStreamsAndDirectoriesInMemoryAndWithTempFile(@TempDir Path dir) throws Exception {
    final Path source = Files.write(dir.resolve("source.txt"), "file".getBytes(StandardCharsets.UTF_8));
    for (boolean useTempFile : new boolean[] { false, true }) {
      final Path zip = dir.resolve("out " + useTempFile + ".zip");
      try (ZipBuilder builder = new ZipBuilder(zip, useTempFile)) {
        builder.addFile(source, Paths.get("docs/a.txt"));
        builder.addFile(new ByteArrayInputStream("stream".getBytes(StandardCharsets.UTF_8)), Paths.get("b.txt"));
        builder.createDirectory(Paths.get("empty/dir"));
      }
      final Map<String, String> entries = entries(zip);
      assertEquals("file", entries.get("docs/a.txt"));
      assertEquals("stream", entries.get("b.txt"));
      // The directory entry is looked up by its name with a trailing slash added.
      assertEquals("", entries.get("empty/dir/"));
    }
  }

  @Test
  void addingAfterCloseOrUnreadableFileThrows(@TempDir Path dir) throws Exception {
    final ZipBuilder builder = new ZipBuilder(dir.resolve("out.zip"));
    // A missing source file fails with IllegalArgumentException before close, while after close
    // even a valid stream add fails with IllegalStateException.
    assertThrows(IllegalArgumentException.class, () -> builder.addFile(dir.resolve("missing.txt")));
    builder.close();
    assertThrows(IllegalStateException.class,
        () -> builder.addFile(new ByteArrayInputStream(new byte[0]), Paths.get("late.txt")));
  }
}
