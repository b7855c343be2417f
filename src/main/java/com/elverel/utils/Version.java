package com.elverel.utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Represents a version string. A version string generally consists of a group of dot-separated numbers, such as "7.1.2".  Any number of components are allowed.
 *
 * <p>This class is immutable.
 */
public final class Version implements Comparable<Version> {
  /**
   * Two to four dot-separated digit groups; used only by newStrictVersion.
   */
  private final static Pattern PATTERN = Pattern.compile("\\d+(\\.\\d+){1,3}");

  private final List<Integer> m_versionNumbers = new ArrayList<>();

  private Version(List<Integer> versionNumbers) {
    if (versionNumbers == null) {
      throw new IllegalArgumentException("versionNumbers");
    }

    m_versionNumbers.addAll(versionNumbers);
    // Padding to two components keeps getMinor() valid, so an empty list becomes 0.0.
    while (m_versionNumbers.size() < 2) {
      m_versionNumbers.add(0);
    }

    trimTrailingZeros();
    validate();
  }

  /**
   * Constructs a new {@link Version} from a string representation of the version.  Non-numeric components are skipped.
   *
   * @param versionString
   * @return
   */
  public static Version newVersion(String versionString) {
    // Non-numeric components are dropped, not zeroed. "8.x.2" gives 8.2 and "abc" gives 0.0. A
    // component too large for int throws NumberFormatException.
    List<String> components = Arrays.asList(versionString.split("\\."));
    return new Version(components
      .stream()
      .filter(org.apache.commons.lang3.StringUtils::isNumeric)
      .map(Integer::parseInt)
      .collect(Collectors.toList()));
  }

  /**
   * Constructs a new {@link Version} from a string representation of the version, If version string has invalid format, will trigger exception.
   *
   * @param versionString
   * @return
   */
  public static Version newStrictVersion(String versionString) {
    if (versionString == null) {
      throw new IllegalArgumentException("Invalid version number: null is not permitted. ");
    }
    final Matcher matcher = PATTERN.matcher(versionString);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid version number: " + versionString);
    }

    // The pattern already matched, so every component is numeric and newVersion drops nothing.
    return newVersion(versionString);
  }

  /**
   * Constructs a new {@link Version} from a list of {@link Integer} values which represents the version components.
   *
   * @param versionNumbers
   * @return
   */
  public static Version newVersion(List<Integer> versionNumbers) {
    return new Version(versionNumbers);
  }

  /**
   * Convenience method for creating a Version with three discrete numbers:  major, minor, micro.
   *
   * @param major - The "major" version number.
   * @param minor - The "minor" version number.
   * @param micro - The "micro" version number.
   * @return A new {@link Version} instance.
   */
  public static Version newVersion(int major, int minor, int micro) {
    // A zero micro is trimmed, so newVersion(1, 2, 0) prints as 1.2.
    return new Version(Lists.newArrayList(
        major,
        minor,
        micro));
  }

  /**
   * Returns the major version number, which is the first element.  Every {@link Version} must have a major version number.
   *
   * @return The major version number.
   */
  public int getMajor() {
    return m_versionNumbers.get(0);
  }

  /**
   * Returns the minor version number, if present, which is the second element after that major number.  If the minor version number was not present, then this method returns '0'.
   *
   * @return The minor version number, or 0 of the minor version was not defined.
   */
  public int getMinor() {
    return m_versionNumbers.get(1);
  }

  /**
   * Performs a comparison of the current {@link Version} with respect to some other {@link Version}.
   *
   * For instance, consider three version numbers.  (e.g 8.1, 8.1.1, 8.1.2)  The algorithm works by comparing each individual number.  For instance, 8.1 < 8.1.1 because although the major and minor parts of the numbers
   * are comparably equal, the former string lacks a third part of the number, therefore it is considered less than the later string.  8.1.1 < 8.1.2 because everything is equivalent except the third part.
   *
   * As usual, comparison follows typical mathematical logic that equivalent numbers evaluate to 0, greater numbers, expected a positive difference, and lesser a negative difference.
   *
   * @return A positive number if the current {@link Version} is considered "newer than" the parameter, a 0 if equivalent, or a negative number if "older than".
   */
  @Override
  public int compareTo(Version v) {
    if (v == null) {
      // A null argument sorts this version before it. isNewerThan and isOlderThan return false for
      // null instead.
      return -1;
    }

    List<Integer> lhsNums = new ArrayList<>(m_versionNumbers);
    List<Integer> rhsNums = new ArrayList<>(v.m_versionNumbers);

    int i;
    int count = Math.min(lhsNums.size(), rhsNums.size());
    for (i = 0; i < count; i++) {
      if (lhsNums.get(i) > rhsNums.get(i)) {
        return 1;
      } else if (lhsNums.get(i) < rhsNums.get(i)) {
        return -1;
      }
    }

    if (lhsNums.size() < rhsNums.size()) {
      for (; i < rhsNums.size(); i++) {
        if (rhsNums.get(i) > 0) {
          return -1;
        }
      }
    } else if (rhsNums.size() < lhsNums.size()) {
      for (; i < lhsNums.size(); i++) {
        if (lhsNums.get(i) > 0) {
          return 1;
        }
      }
    }
    return 0;
  }

  /**
   * Returns a string that represents the current object.
   *
   * @return A string that represents the current object.
   */
  @Override
  public String toString() {
    // The list always holds at least two entries, so the output has at least one dot.
    final StringBuilder bld = new StringBuilder();

    if (m_versionNumbers.size() > 0) {
      bld.append(m_versionNumbers.get(0));
    }

    for (int i = 1; i < m_versionNumbers.size(); i++) {
      bld.append('.');
      bld.append(m_versionNumbers.get(i));
    }

    return bld.toString();
  }

  /**
   * Returns whether the current {@link Version} instance is newer than another.
   *
   * @param v A {@link Version} to compare with the current {@link Version}, can be <code>null</code>.
   * @return <code>true</code> if this instance is newer than v, otherwise <code>false</code>.
   */
  public boolean isNewerThan(Version v) {
    if (v == null) {
      return false;
    }

    if (compareTo(v) > 0) {
      return true;
    }

    return false;
  }

  /**
   * Returns whether the current {@link Version} instance is older than another.
   *
   * @param v A {@link Version} to compare with the current {@link Version}, can be <code>null</code>.
   * @return <code>true</code> if this instance is older than v, otherwise <code>false</code>.
   */
  public boolean isOlderThan(Version v) {
    if (v == null) {
      return false;
    }

    if (compareTo(v) < 0) {
      return true;
    }

    return false;
  }

  /**
   * Overrides the default Object implementation to determine Version object's equality.
   *
   * @param o The {@link Version} to compare with the current {@link Version}, can be <code>null</code>.
   * @return
   */
  @Override
  public boolean equals(Object o) {
    if ((o == null) || !(o instanceof Version)) {
      return false;
    }

    Version other = (Version) o;
    // Sizes can be compared directly because trimming leaves one list form per value, so 1.0
    // equals 1.0.0.
    if (m_versionNumbers.size() != other.m_versionNumbers.size()) {
      return false;
    }

    for (int i = 0; i < m_versionNumbers.size(); i++) {
      if (!m_versionNumbers.get(i).equals(other.m_versionNumbers.get(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Overrides the default Object implementation to get the Version object's hashcode.
   *
   * @return the hashcode of the Version
   */
  @Override
  public int hashCode() {
    // Hashes the same list, in the same order, that equals compares.
    HashCodeBuilder bld = new HashCodeBuilder(79, 97);
    for (Integer value : m_versionNumbers) {
      bld.append(value);
    }

    return bld.toHashCode();
  }

  /**
   * Removes parts of version numbers that aren't strictly required (e.g. "1.0.0" => "1.0").
   */
  private void trimTrailingZeros() {
    for (int i = m_versionNumbers.size() - 1; i >= 2; i--) {
      if (m_versionNumbers.get(i) == 0) {
        m_versionNumbers.remove(i);
      } else {
        return;
      }
    }
  }

  /**
   * Validates the current {@link Version} to ensure compliance of the numbers used in the instance.
   */
  private void validate() {
    for (Integer i : m_versionNumbers) {
      if (i < 0) {
        // Only the list-based factories can pass negatives. Parsed strings cannot, since isNumeric
        // rejects a minus sign.
        throw new NumberFormatException("Illegal negative number.");
      }
    }
  }
}
