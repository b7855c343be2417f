/*
 * Builds a small tree of files with chosen timestamps, walks it with FileDeleteVisitor, and checks
 * which entries are removed and what summary the visitor reports.
 */
package com.elverel.utils.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDeleteVisitorTest {

  /**
   * Writes a zero-filled file of the given size, creating parent directories, and sets its
   * last-modified, last-access and creation times all to the same instant.
   */
  private static Path file(Path path, int bytes, Instant time) throws Exception {
    Files.createDirectories(path.getParent());
    Files.write(path, new byte[bytes]);
    final FileTime fileTime = FileTime.from(time);
    Files.getFileAttributeView(path, BasicFileAttributeView.class).setTimes(fileTime, fileTime, fileTime);
    return path;
  }

  @Test
  void purgesFilesOlderThanCutoff(@TempDir Path root) throws Exception {
    final Instant now = Instant.now();
    final Instant old = now.minus(10, ChronoUnit.DAYS);
    final Path oldFile = file(root.resolve("old.log"), 2048, old);
    final Path keptFile = file(root.resolve("keep.me"), 10, old);
    // Its timestamps lie a day ahead, after the cutoff, so it stays.
    final Path newerFile = file(root.resolve("newer.log"), 10, now.plus(1, ChronoUnit.DAYS));
    final Path emptiedDir = file(root.resolve("sub/old.log"), 1024, old).getParent();

    // the cutoff lies ahead so that a directory emptied by the walk counts as older than it
    final FileDeleteVisitor visitor = new FileDeleteVisitor(root, FileTime.from(now.plus(1, ChronoUnit.HOURS)),
        Collections.singleton("keep.me"));
    Files.walkFileTree(root, visitor);

    assertFalse(Files.exists(oldFile));
    assertFalse(Files.exists(emptiedDir));
    assertTrue(Files.exists(keptFile));
    assertTrue(Files.exists(newerFile));
    // The start directory itself is kept, even though its timestamps fall before the cutoff.
    assertTrue(Files.exists(root));
    // The two deleted .log files hold 2048 and 1024 bytes, giving 3 KB; the emptied directory is
    // removed but not counted among the files.
    assertEquals("Purged 3 KB and 2 files with 0 files/directories that couldn't be deleted.", visitor.results());
  }
}
