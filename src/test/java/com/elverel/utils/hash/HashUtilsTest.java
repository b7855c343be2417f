/*
 * Checks that HashUtils.getSecureHashCodeOfMap depends on a map's entries and not on their
 * insertion order, and that it changes when a value changes.
 */
package com.elverel.utils.hash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HashUtilsTest {

  @Test
  void sameEntriesInAnyOrderGiveSameHash() throws Exception {
    final Map<Integer, Boolean> first = new LinkedHashMap<>();
    first.put(1, true);
    first.put(2, false);
    // LinkedHashMaps iterate in insertion order, so these two maps iterate their equal entries in
    // opposite orders; equal hashes therefore show that the hashing does not depend on iteration
    // order.
    final Map<Integer, Boolean> second = new LinkedHashMap<>();
    second.put(2, false);
    second.put(1, true);

    final String hash = HashUtils.getSecureHashCodeOfMap(first);
    assertEquals(64, hash.length());
    assertEquals(hash, HashUtils.getSecureHashCodeOfMap(second));
    second.put(2, true);
    assertNotEquals(hash, HashUtils.getSecureHashCodeOfMap(second));
  }
}
