package com.elverel.utils.file;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {
  private static final Logger S_LOGGER = LoggerFactory.getLogger(FileUtil.class);

  public static final String UP = "..";

  /**
   * returns a relative path from {@code start} using portions in {@code pathParts}. Each pathPart can either be a file name to append to the current path
   * or the internal name <code>FileUtil.UP</code> to point to the parent directory of the current path.
   *
   * @param start
   *          the file to lookup from
   * @param pathParts
   *          the relative parts to figure out
   * @return the file specified
   * @throws IllegalStateException if the path goes above the file system root
   */
  public static File getRelativeFile(File start, String... pathParts) {
    // The start is made absolute first so that getParentFile can climb above a relative start.
    File current = start.getAbsoluteFile();
    for (int i = 0; i < pathParts.length; i++) {
      String part = pathParts[i];

      if (UP.equals(part)) {
        // getParentFile works on the path text and returns null above the file system root. For
        // example, start /a with parts "..", ".." fails on the second part.
        current = current.getParentFile();
      } else {
        current = new File(current, part);
      }
      if (null == current) {
        StringBuilder nullPath = new StringBuilder(start.getAbsolutePath());
        // The message path includes every part up to and including the one that failed.
        for (int j = 0; j <= i; j++) {
          nullPath.append(File.separator).append(pathParts[j]);
        }
        throw new IllegalStateException(String.format("getRelativeFile failed when trying to specify the file %s", nullPath));
      }
    }
    return current;
  }

  /**
   * returns a UTF-8 {@link Reader} for the input stream
   *
   * @param inputStream
   *          the file to read
   */
  public static Reader newUTF8InputStreamReader(InputStream inputStream) throws FileNotFoundException {
    // BOMInputStream strips a leading UTF-8 byte order mark, so it is not read as a first
    // character.
    BufferedInputStream buffered = new BufferedInputStream(new BOMInputStream(inputStream));
    try {
      return new InputStreamReader(buffered, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected to run.
      throw new RuntimeException(String.format("the charset %s appears to be unsupported", "UTF-8"), e);
    }
  }

  /**
   * returns a UTF-8 {@link Reader} for the file
   *
   * @param inputFile
   *          the file to read
   */
  public static Reader newUTF8FileReader(File inputFile) throws FileNotFoundException {
    return newUTF8InputStreamReader(new FileInputStream(inputFile));
  }

  /**
   * returns a UTF-8 {@link Writer} for the file
   *
   * @param oututFile
   *          the file to write
   */
  public static Writer newUTF8FileWriter(File oututFile) throws FileNotFoundException {
    BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(oututFile));
    try {
      return new OutputStreamWriter(outputStream, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(String.format("the charset %s appears to be unsupported", "UTF-8"), e);
    }
  }

  /**
   * Renames the given file within its parent directory and returns the renamed file.
   *
   * @param file the source file.
   * @param newName the new name to give to the given file.
   * @throws RuntimeException if the rename fails
   */
  public static File rename(File file, String newName) {
    // The new name is resolved against the original parent directory, so the file is not moved
    // elsewhere.
    File newFile = new File(file.getAbsoluteFile().getParentFile(), newName);
    // renameTo reports failure only by returning false. Its behavior depends on the platform and
    // file system.
    boolean success = file.renameTo(newFile);
    if (!success) { // throws an exception so the execution does not continue with missing files
      throw new RuntimeException(String.format("couldn't rename %s to %s", file.getAbsolutePath(), newFile.getAbsolutePath()));
    }

    return newFile;
  }

  /**
   * Returns a non-null array of files in directory {@code directory}.
   *
   * @param directory directory.
   * @return array of files in directory.
   */
  public static File[] listFiles(File directory) {
    // File.listFiles returns null when the path is not a directory or an I/O error occurs; both
    // become an empty array.
    File[] files = directory.listFiles();
    return files != null ? files : new File[0];
  }

  /**
   * Returns a non-null array of file names in directory {@code directory}.
   *
   * @param directory directory.
   * @return array of file names in directory.
   */
  public static String[] list(File directory) {
    // Same null handling as listFiles: a missing or unreadable directory yields an empty array.
    String[] files = directory.list();
    return files != null ? files : new String[0];
  }

  /**
   * Deletes file, whether it be a file or a directory. If an exception is thrown during the delete, it's simply logged.
   *
   * @param file File to delete.
   */
  public static void deleteAndLogFailure(File file) {
    if (file == null) {
      return;
    }

    try {
      // A file that does not exist is skipped without logging.
      if (file.exists()) {
        FileUtils.forceDelete(file);
      }
    } catch (Exception ex) {
      // Any exception, unchecked ones included, is only logged. The caller gets no sign that the
      // delete failed.
      S_LOGGER.warn(String.format("failed to delete %s %s", file.isDirectory() ? "directory" : "file", file.getAbsolutePath()), ex);
    }
  }

  /**
   * Deletes file, whether it be a file or a directory. If an exception is thrown during the delete, it's simply logged.
   *
   * @param path Path to delete.
   */
  public static void deleteAndLogFailure(Path path) {
    if (path != null) {
      deleteAndLogFailure(path.toFile());
    }
  }
}
