/*
 * Checks that closing a TemporaryFileScope deletes the files passed to its constructor and those
 * added later, including directories with their contents. It also checks that files it could not
 * delete are handed to an error handler.
 */
package com.elverel.utils.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemporaryFileScopeTest {

  @Test
  void deletesAddedFilesAndDirectoriesOnClose(@TempDir Path dir) throws Exception {
    final File file = Files.createFile(dir.resolve("file.tmp")).toFile();
    final Path subDir = Files.createDirectories(dir.resolve("sub"));
    Files.createFile(subDir.resolve("inner.tmp"));
    try (TemporaryFileScope scope = new TemporaryFileScope(file)) {
      scope.addFileToDelete(subDir.toFile());
    }
    assertFalse(file.exists());
    assertFalse(Files.exists(subDir));
  }

  @Test
  void filesThatCouldNotBeDeletedReachErrorHandler(@TempDir Path dir) {
    final File missing = dir.resolve("missing.tmp").toFile();
    final AtomicReference<File[]> failed = new AtomicReference<>();
    // A file that never existed counts as not deleted, so the handler receives an array holding
    // only that file.
    new TemporaryFileScope(missing, failed::set).close();
    assertArrayEquals(new File[] { missing }, failed.get());
  }
}
