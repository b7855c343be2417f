/*
 * Collects files and directories to delete when a try-with-resources block ends. close deletes
 * each one quietly, empties the list, and passes any that could not be deleted to the error
 * handler. The default handler ignores them.
 */
package com.elverel.utils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

public class TemporaryFileScope implements AutoCloseable {
  private final List<File> m_filesToDelete;
  private final Consumer<File[]> m_errorHandler;

  public TemporaryFileScope() {
    this(new ArrayList<>());
  }

  public TemporaryFileScope(File fileToDelete) {
    this(Arrays.asList(Objects.requireNonNull(fileToDelete)));
  }

  public TemporaryFileScope(List<File> filesToDelete) {
    this(filesToDelete, dummy -> {
    });
  }

  public TemporaryFileScope(File fileToDelete, Consumer<File[]> errorHandler) {
    this(Arrays.asList(Objects.requireNonNull(fileToDelete)), errorHandler);
  }

  public TemporaryFileScope(List<File> filesToDelete, Consumer<File[]> errorHandler) {
    // The copy keeps the caller's list unchanged. It also turns the fixed-size Arrays.asList
    // result into a list that addFileToDelete can extend.
    m_filesToDelete = new ArrayList<>(Objects.requireNonNull(filesToDelete));
    m_errorHandler = Objects.requireNonNull(errorHandler);
  }

  public void addFileToDelete(File file) {
    m_filesToDelete.add(Objects.requireNonNull(file));
  }

  public int getFilesToDeleteCount() {
    return m_filesToDelete.size();
  }

  @Override
  public void close() {
    // deleteQuietly returns false instead of throwing, so a path that no longer exists is also
    // reported as failed.
    File[] failedToDeleteFiles = m_filesToDelete.stream()
      .map(file -> FileUtils.deleteQuietly(file) ? null : file)
      .filter(file -> file != null)
      .toArray(File[]::new);

    // The list is cleared before the handler runs, so a second close does nothing even if the
    // handler throws.
    m_filesToDelete.clear();

    if (failedToDeleteFiles.length > 0) {
      m_errorHandler.accept(failedToDeleteFiles);
    }
  }

  @Override
  public String toString() {
    return m_filesToDelete.toString();
  }
}
