/*
 * Tests Version's lenient and strict parsing, its trimming of trailing zero parts, its equality
 * and hashing, and its ordering.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {

  @Test
  void parsesLenientlyAndTrimsTrailingZeros() {
    // Lenient parsing skips the non-numeric beta part, and a lone 7 gains a .0 when printed.
    assertEquals("7.1.2", Version.newVersion("7.1.beta.2").toString());
    assertEquals("7.0", Version.newVersion("7").toString());
    // Strict parsing also trims trailing zero parts down to two, so 1.0.0 prints as 1.0.
    assertEquals("1.0", Version.newStrictVersion("1.0.0").toString());
    // 1.2 and 1.2.0 are equal and have equal hash codes, keeping equals and hashCode consistent.
    assertEquals(Version.newVersion(1, 2, 0), Version.newVersion("1.2"));
    assertEquals(Version.newVersion(1, 2, 0).hashCode(), Version.newVersion("1.2").hashCode());
  }

  @Test
  void ordersByComponents() {
    final Version v81 = Version.newVersion("8.1");
    final Version v811 = Version.newVersion("8.1.1");
    assertTrue(v81.compareTo(v811) < 0);
    assertTrue(Version.newVersion("8.1.2").isNewerThan(v811));
    assertTrue(v811.isOlderThan(Version.newVersion("8.2")));
    // Comparing with null gives false rather than an exception.
    assertFalse(v811.isNewerThan(null));
    assertFalse(v81.equals(v811));
  }

  @Test
  void strictParsingRefusesBadStrings() {
    assertThrows(IllegalArgumentException.class, () -> Version.newStrictVersion("7.1.beta"));
    assertThrows(IllegalArgumentException.class, () -> Version.newStrictVersion(null));
  }
}
