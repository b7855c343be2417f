package com.elverel.utils;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import java.security.InvalidParameterException;
import java.util.Arrays;

import org.apache.commons.lang.ArrayUtils;

/**
 * Encapsulates Postgres version represented in a string form.
 *
 * - A string representing Postgres version consists of components separated by dots:
 *   at least two for Postgres 10+ and at least three for older versions.
 *   Every component of Postgres version is an integer
 */
public class PostgresVersion {

  private int[] m_version;

  /**
   * PostgresVersion constructor.
   * Creates new instance from a string presenting postgres version.
   *
   * @param pgVersion String containing Postgres version.
   *
   * @throws InvalidPostgresVersionFormatException if cannot parse the argument.
   * @throws InvalidParameterException
   */
  public PostgresVersion(String pgVersion) {

    // Only null and "" are caught here. A blank string passes, trims to "", and fails in parsing
    // below.
    if (Strings.isNullOrEmpty(pgVersion)) {
      String msg = String.format("Invalid argument value. pgVersion = '%s'", pgVersion == null ? "null" : pgVersion);
      throw new InvalidParameterException(msg);
    }

    try {
      // Any parse failure, including NumberFormatException from a non-numeric component, is
      // rethrown as InvalidPostgresVersionFormatException.
      m_version = getSplittedVersion(pgVersion.trim());
    } catch(RuntimeException ex) {

      String msg = String.format(
        "Cannot create PostgresVersion instance from parameter pgVersion = '%s': %s",
        pgVersion,
        ex.getMessage());

      throw new InvalidPostgresVersionFormatException(msg, ex);
    }
  }

  /**
   * This function determines if two versions represents
   * equal or not equal postgres versions using major version number.
   *
   * @param otherVersion
   * @return
   */
  public Boolean areMajorVersionEqual(PostgresVersion otherVersion) {

    int[] thisMajor = getMajorVersion();
    // otherVersion must not be null.
    int[] otherMajor = otherVersion.getMajorVersion();

    return Arrays.equals(thisMajor, otherMajor);
  }

  @Override
  public String toString() {
    // Rebuilt from the parsed numbers, so leading zeros and surrounding whitespace in the input
    // are not reproduced.
    return org.apache.commons.lang.StringUtils.join(ArrayUtils.toObject(m_version), ".");
  }

  /**
   * Determines this postgres version major number.
   * Major version number is a 1 or 2 component depending is it Postgres 9.x or 10+.
   */
  @VisibleForTesting
  int[] getMajorVersion() {
    // 9.6.3 gives [9, 6], while 10.5 and 10.5.1 both give [10].
    return m_version[0] >= 10 ? new int[]{m_version[0]} : new int[]{m_version[0], m_version[1]};
  }

  /**
   * Determines this Postgres version minor number: the component following
   * the major version (e.g. 5 for 10.5, 3 for 9.6.3).
   */
  @VisibleForTesting
  public int getMinorVersion() {
    return m_version[0] >= 10 ? m_version[1] : m_version[2];
  }

  private static int[] getSplittedVersion(String pgVersion) {

    String[] splittedVersion = pgVersion.split("\\.");
    int[] version = new int[splittedVersion.length];
    for (int i = 0; i < splittedVersion.length; i++) {
      version[i] = Integer.parseInt(splittedVersion[i]);
    }

    // Versions 10 and above need two components and older ones need three. "10.5" and "9.6.3"
    // pass, while "10" and "9.6" throw.
    if (version.length < (version[0] >= 10 ? 2 : 3)) {
      // invalidly formatted version string
      throw new IllegalArgumentException("Invalidly formatted Postgres version");
    }

    return version;
  }

  public static class InvalidPostgresVersionFormatException extends RuntimeException {

    public InvalidPostgresVersionFormatException(String message, Throwable ex) {
      super(message, ex);
    }
  }

}
