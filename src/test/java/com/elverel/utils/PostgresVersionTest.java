/*
 * Checks PostgresVersion's version-line rule. Before 10, the major version is the first two
 * numbers and the minor is the third; from 10 on, the major is the first number and the minor the
 * second.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.InvalidParameterException;

import org.junit.jupiter.api.Test;

class PostgresVersionTest {

  @Test
  void majorAndMinorDependOnVersionLine() {
    // Surrounding spaces are trimmed, as toString shows.
    final PostgresVersion old = new PostgresVersion(" 9.6.3 ");
    assertEquals("9.6.3", old.toString());
    assertEquals(3, old.getMinorVersion());
    assertEquals(5, new PostgresVersion("10.5").getMinorVersion());

    assertTrue(new PostgresVersion("10.1").areMajorVersionEqual(new PostgresVersion("10.5")));
    assertFalse(new PostgresVersion("9.5.1").areMajorVersionEqual(new PostgresVersion("9.6.1")));
  }

  @Test
  void refusesEmptyAndBadlyFormattedVersions() {
    // An empty string fails with InvalidParameterException, a different type from the format
    // errors thrown for the malformed strings below.
    assertThrows(InvalidParameterException.class, () -> new PostgresVersion(""));
    // 9.x needs three parts
    assertThrows(PostgresVersion.InvalidPostgresVersionFormatException.class, () -> new PostgresVersion("9.6"));
    assertThrows(PostgresVersion.InvalidPostgresVersionFormatException.class, () -> new PostgresVersion("10.x"));
  }
}
