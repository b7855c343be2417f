package com.elverel.utils.zip;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for adding files to a zip. Create an instance per zip file
 * you want to create. The file isn't closed until you call close on it.
 */
public class ZipBuilder implements AutoCloseable {

  private static final Logger LOGGER = LoggerFactory.getLogger(ZipBuilder.class);

  /**
   * "create" makes the zip provider create the file when it is absent. An existing zip is opened
   * with its entries kept.
   */
  private static final Map<String, Object> ZIP_FS_OPTIONS;

  static {
    Map<String,Object> tmp = new HashMap<>();
    tmp.put("create","true");
    // Shared by every instance, so it is unmodifiable. The two-argument constructor copies it
    // before adding options.
    ZIP_FS_OPTIONS = Collections.unmodifiableMap(tmp);
  }

  private final Path m_zipFilePath;
  private final FileSystem m_zipFileSystem;

  /**
   * Create a zip file located at the passed in path
   *
   * @param zipFilePath The location of the zip file that should be created
   */
  public ZipBuilder(Path zipFilePath) throws IOException {
    m_zipFilePath = zipFilePath;
    m_zipFileSystem = openZipFS(
        prepareZipFilePath(m_zipFilePath),
        ZIP_FS_OPTIONS);
  }

  /**
   * Create a zip file located at the passed in path
   *
   * If useTempFile is false, then we will hold the partially zipped file in
   * memory and only write it out to the filesystem if and when the FileSystem
   * is closed. This means that our in-memory buffer will continue to grow in
   * size as we add to it. The useTempFile option can be set to true to instead
   * write the zip to disk as we are writing to it.
   *
   * @param zipFilePath The location of the zip file that should be created
   * @param useTempFile whether or not to use a temp file or in-memory buffer
   */
  public ZipBuilder(Path zipFilePath, boolean useTempFile) throws IOException {
    final Map<String,Object> env = new HashMap<>(ZIP_FS_OPTIONS);
    env.put("useTempFile", useTempFile);
    m_zipFilePath = zipFilePath;
    m_zipFileSystem = openZipFS(
            prepareZipFilePath(m_zipFilePath),
            env);
  }

  /**
   * Prepare a zip file path to be opened by our ZipFileSystem.
   */
  protected String prepareZipFilePath(Path zipFilePath){
    // The raw path keeps percent-encoding so it survives concatenation into a jar: URI. For
    // example, /tmp/my zip.zip becomes /tmp/my%20zip.zip.
    return zipFilePath.toUri().getRawPath();
  }

  /**
   * Opens the provided path as a zip file system
   */
  private static FileSystem openZipFS(String path, Map<String,Object> env) throws IOException {
    // A malformed result makes URI.create throw IllegalArgumentException, not IOException.
    final String uriString = "jar:file:" + path;
    LOGGER.debug(String.format("Opening file with uri %s", uriString));
    final URI zipUri = URI.create(uriString);
    // The zip provider allows one open file system per URI. A second builder for the same path
    // fails until the first is closed.
    return FileSystems.newFileSystem(zipUri, env, null);
  }

  /**
   * @return Whether the underlying zip file is open for writing or not
   */
  public boolean isOpen() {
    return m_zipFileSystem.isOpen();
  }

  /**
   * Copy an already existing file from the filesystem into this zip file.
   * The same location is used in the zip.
   */
  public void addFile(Path file) throws IOException {
    // The source path string is reused as the entry path.
    addFile(file, file);
  }

  /**
   * Create a directory in the zip, including any missing parents
   */
  public void createDirectory(Path directory) throws IOException {
    // Does not call validateIsOpen. On a closed builder the zip provider itself throws.
    final Path pathInZip = m_zipFileSystem.getPath(directory.toString());
    Files.createDirectories(pathInZip);
  }

  public void addFile(Path sourceFile, Path targetFile) throws IOException {
    // Both checks run before any entry or directory is created in the zip.
    validateIsOpen();
    validateFileIsReadable(sourceFile);
    final Path pathInZip = getPathInZipAndCreateParents(targetFile);
    // Adding the same target twice keeps the last content.
    Files.copy(sourceFile, pathInZip, StandardCopyOption.REPLACE_EXISTING);
  }

  public void addFile(InputStream inputStream, Path targetFile) throws IOException {
    validateIsOpen();
    final Path pathInZip = getPathInZipAndCreateParents(targetFile);
    // The stream is read to the end but not closed; the caller owns it.
    Files.copy(inputStream, pathInZip, StandardCopyOption.REPLACE_EXISTING);
  }

  @Override
  public void close() throws IOException {
    // Entries are written out to the zip file on close. Without it the file is incomplete or
    // absent.
    m_zipFileSystem.close();
  }

  /**
   * @return the path that this ZipBuilder writes to.
   */
  public Path getPath() {
    return m_zipFilePath;
  }

  private void validateIsOpen() {
    if (!isOpen()) {
      throw new IllegalStateException("Zipped file is not open, so cannot be accessed");
    }
  }

  private static void validateFileIsReadable(Path fileToRead) {
    // Directories, missing files and unreadable files are rejected before anything is written.
    if (!fileToRead.toFile().isFile() || !Files.isReadable(fileToRead)) {
      throw new IllegalArgumentException("File must be readable at " + fileToRead);
    }
  }

  private Path getPathInZipAndCreateParents(Path path) throws IOException {
    // Rebuilt from its string because a default-filesystem Path cannot be used with zip file
    // system operations.
    final Path pathInZip = m_zipFileSystem.getPath(path.toString());
    final Path parent = pathInZip.getParent();
    // The exists check only skips createDirectories, which also accepts existing directories.
    if (parent != null && !Files.exists(parent)) {
      Files.createDirectories(parent);
    }
    return pathInZip;
  }
}
