/*
 * Tests FileUtil's relative path building, UTF-8 writing and reading, renaming, listing and
 * recursive deletion inside a JUnit temporary directory.
 */
package com.elverel.utils.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilTest {

  @Test
  void relativeFileGoesUpAndDown(@TempDir Path dir) {
    final File start = dir.resolve("a/b").toFile();
    // Starting from a/b, UP moves to a, then c and d.txt descend, giving a/c/d.txt; none of these
    // paths need exist.
    assertEquals(dir.resolve("a/c/d.txt").toFile(), FileUtil.getRelativeFile(start, FileUtil.UP, "c", "d.txt"));
  }

  @Test
  void writesUtf8AndReadsWithoutByteOrderMark(@TempDir Path dir) throws Exception {
    final File file = dir.resolve("text.txt").toFile();
    try (Writer writer = FileUtil.newUTF8FileWriter(file)) {
      writer.write("grüße");
    }
    // The writer emits plain UTF-8 with no byte order mark, so the file's bytes equal the string's
    // UTF-8 encoding.
    assertArrayEquals("grüße".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));

    // This input starts with a U+FEFF byte order mark, which the reader drops so the text compares
    // equal to the bare string.
    final byte[] withBom = ("\uFEFF" + "grüße").getBytes(StandardCharsets.UTF_8);
    try (Reader reader = FileUtil.newUTF8InputStreamReader(new ByteArrayInputStream(withBom))) {
      assertEquals("grüße", IOUtils.toString(reader));
    }
  }

  @Test
  void renamesAndThrowsWhenRenameFails(@TempDir Path dir) throws Exception {
    final File file = Files.createFile(dir.resolve("before.txt")).toFile();
    final File renamed = FileUtil.rename(file, "after.txt");
    assertEquals(dir.resolve("after.txt").toFile(), renamed);
    assertTrue(renamed.isFile());
    // The original path no longer exists after the rename, so renaming it again throws a
    // RuntimeException instead of returning a file.
    assertThrows(RuntimeException.class, () -> FileUtil.rename(file, "again.txt"));
  }

  @Test
  void listsMissingDirectoryAsEmptyAndDeletesDirectory(@TempDir Path dir) throws Exception {
    // A missing directory gives empty arrays from both listFiles and list, not null.
    assertEquals(0, FileUtil.listFiles(dir.resolve("missing").toFile()).length);
    assertEquals(0, FileUtil.list(dir.resolve("missing").toFile()).length);

    final Path tree = Files.createDirectories(dir.resolve("tree/sub"));
    Files.createFile(tree.resolve("file.txt"));
    // The directory holds a subdirectory and a file, so the deletion has to be recursive for the
    // directory to disappear.
    FileUtil.deleteAndLogFailure(dir.resolve("tree"));
    assertFalse(Files.exists(dir.resolve("tree")));
  }
}
