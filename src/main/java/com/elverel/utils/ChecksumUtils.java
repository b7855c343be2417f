package com.elverel.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Utility class to compute various kinds of checksums.
 *
 */
public final class ChecksumUtils {

  /**
   * Compute SHA256 checksum of file given.
   *
   * @param file the file to compute checksum for
   * @return the checksum as a readable string
   * @throws IOException
   */
  public static String computeChecksumForFile(File file) throws IOException {
    // The file is streamed through SHA-256 rather than loaded whole. The result is 64 lowercase
    // hex characters, and the stream is closed even on failure.
    try (FileInputStream fileInputStream = new FileInputStream(file)){
      return DigestUtils.sha256Hex(fileInputStream);
    }
  }
}
