package com.elverel.utils.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes all files walked whose last modified, last access and creation times are all older than the cutoff time,
 * unless the file name is one to keep. Directories below the root older than the cutoff time are deleted when empty.
 *
 * On completion of the walk, get a summary of what was deleted with the results method
 */
public class FileDeleteVisitor extends SimpleFileVisitor<Path> {
  // Needed for absolute paths >255 characters on Windows
  private static final String WINDOWS_UNC_PREFIX = "\\\\?\\";

  protected final Logger m_logger = LoggerFactory.getLogger(getClass());

  protected final Path m_root;
  private FileTime m_oldestModifiedTime;
  private final Collection<String> m_keepFilenames;

  protected int m_deletedFiles = 0;
  protected long m_deletedBytes = 0l;
  protected int m_errorCount = 0;

  public FileDeleteVisitor(Path root, FileTime cutoffTime) {
    this(root, cutoffTime, Collections.emptySet());
  }

  /**
   * Constructor
   * @param root the path as root of the walk.  The root itself will not be deleted.
   * @param cutoffTime any paths modified before this time will be deleted
   * @param keepFilenames collection of file names to preserve
   */
  public FileDeleteVisitor(Path root, FileTime cutoffTime, Collection<String> keepFilenames) {
    m_root = root;
    m_oldestModifiedTime = cutoffTime;
    m_keepFilenames = keepFilenames;
  }

  /**
   * Deletes a file if its modified, access and creation times are all older than the cutoff time
   * and it is not a file to keep.
   *
   * @see FileVisitor#visitFile
   */
  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {

    // The result is greater than zero only when the time is strictly before the cutoff. A time
    // equal to the cutoff keeps the file.
    boolean modifiedTimeExpired = m_oldestModifiedTime.compareTo(attrs.lastModifiedTime()) > 0;
    boolean accessTimeExpired = m_oldestModifiedTime.compareTo(attrs.lastAccessTime()) > 0;
    boolean creationTimeExpired = m_oldestModifiedTime.compareTo(attrs.creationTime()) > 0;

    // All three times must be old, so a file read recently survives even if it was modified long
    // ago. The keep-name check runs only for expired files.
    if (modifiedTimeExpired && accessTimeExpired && creationTimeExpired && !isFileToKeep(file)) {
      try {
        Files.delete(file);
        // Sizes are logged in whole KB by integer division; for example, a 1500-byte file shows as
        // 1 KB.
        m_logger.info(String.format("Deleted file: %s (%d KB), modifiedTime: %s, accessTime: %s,creationTime: %s",
            file.toAbsolutePath().toString(),
            attrs.size() / (1024),
            (attrs.lastModifiedTime() != null ? attrs.lastModifiedTime().toString(): null),
            (attrs.lastAccessTime() != null ? attrs.lastAccessTime().toString(): null),
            (attrs.creationTime() != null ? attrs.creationTime().toString() : null)));
        m_deletedFiles++;
        m_deletedBytes += attrs.size();
      } catch (IOException exc) {
        // The retry succeeds only on Windows. Elsewhere it returns false and the failure is
        // counted.
        if (retryFailedFileDeletionOnWindows(file)) {
          m_logger.info(String.format("Deleted file on retry: %s (%d KB)",
              file.toAbsolutePath().toString(),
              attrs.size() / (1024)));

          m_deletedFiles++;
          m_deletedBytes += attrs.size();
        } else {
          m_logger.info(String.format("Failed to delete file '%s' (%d KB): %s",
              file.toAbsolutePath().toString(),
              attrs.size() / (1024),
              exc.getMessage()));

          m_errorCount++;
        }
      }
    }

    return FileVisitResult.CONTINUE;
  }


  /**
   * @see FileVisitor#visitFileFailed
   */
  @Override
  public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
    // The error is counted, but the walk continues, so one unreadable entry does not stop the
    // purge.
    m_logger.info(String.format("Failed to visit file '%s': %s", file.toAbsolutePath().toString(), exc.getMessage()));
    m_errorCount++;
    return FileVisitResult.CONTINUE;
  }

  /**
   * Deletes the directory after visiting it if it is not the root and is older than the cutoff time.
   *
   * @param dir
   *            the directory to visit
   * @param unused
   *            ignored
   *
   * @see FileVisitor#postVisitDirectory
   */
  @Override
  public FileVisitResult postVisitDirectory(Path dir, IOException unused) throws IOException {
    try {
      // The root is never deleted, even when it is old and empty.
      if (!Files.isSameFile(m_root, dir)) {
        BasicFileAttributes attrs = Files.readAttributes(dir, BasicFileAttributes.class);
        // Unlike files, only the directory's modified time is checked. Removing entries updates
        // that time on common file systems, so a directory emptied during this walk usually
        // survives until a later run.
        if (m_oldestModifiedTime.compareTo(attrs.lastModifiedTime()) > 0) {
          try {
            Files.delete(dir);
            m_logger.info(String.format("Deleted directory: %s", dir.toAbsolutePath().toString()));
          } catch (DirectoryNotEmptyException e) {
            // This can happen if the files in this directory couldn't be deleted
          }
        }
      }
    } catch (IOException exc) {
      // IOExceptions from isSameFile, reading attributes or the delete land here.
      // DirectoryNotEmptyException is caught inside and does not reach this handler.
      if (!retryFailedDirectoryDeletionOnWindows(dir)) {
        m_logger.info(String.format("Failed to delete directory '%s': %s", dir.toAbsolutePath().toString(), exc.getMessage()));
        m_errorCount++;
      }
    }

    return FileVisitResult.CONTINUE;
  }

  /**
   * Only files count toward the deleted totals. Directory failures still count as errors.
   */
  public String results() {
    return String.format("Purged %d KB and %d files with %d files/directories that couldn't be deleted.",
                         m_deletedBytes / (1024), m_deletedFiles, m_errorCount);
  }

  private boolean retryFailedFileDeletionOnWindows(Path file) {
    // The long-path prefix lifts the Windows path length limit. File.delete reports failure by
    // returning false rather than throwing.
    return SystemUtils.IS_OS_WINDOWS && new File(WINDOWS_UNC_PREFIX + FilenameUtils.normalize(file.toString())).delete();
  }

  private boolean retryFailedDirectoryDeletionOnWindows(Path dir) throws IOException {
    // Canonical paths are compared ignoring case, as Windows paths are case-insensitive, so the
    // root is never deleted on retry.
    if (SystemUtils.IS_OS_WINDOWS
          && !m_root.toFile().getCanonicalPath().equalsIgnoreCase(dir.toFile().getCanonicalPath())) {
      String uncPath = WINDOWS_UNC_PREFIX + FilenameUtils.normalize(dir.toString());
      File directory = new File(uncPath);
      // File.lastModified returns 0 when the time cannot be read. That is older than any later
      // cutoff, so the delete is still attempted.
      if (m_oldestModifiedTime.compareTo(FileTime.fromMillis(directory.lastModified())) > 0) {
        return directory.delete();
      }
    }
    return false;
  }


  private boolean isFileToKeep(Path path) {
    // Names must match the last path element exactly and case-sensitively. Directories are never
    // kept by name.
    return path.toFile().isFile() && m_keepFilenames.contains(path.getFileName().toString());
  }

}
