/*
 * Checks that LUIDValidator accepts only the full hyphenated 36-character UUID form, in either
 * letter case. It also checks that the list form maps each entry to its UUID or to null.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class LUIDValidatorTest {
  private static final String LUID = "0f8fad5b-d9cb-469f-a165-70867728950e";

  @Test
  void acceptsCanonicalLuidInAnyCase() {
    assertEquals(UUID.fromString(LUID), LUIDValidator.parseLuid(LUID.toUpperCase()));
  }

  @Test
  void refusesNonCanonicalAndGarbageInSingleAndListForm() {
    // UUID.fromString accepts the short form, the validator does not
    assertNull(LUIDValidator.parseLuid("1-2-3-4-5"));
    // The list form keeps positions, with one null for the bad string and one for the null entry,
    // so the result has the same length as the input.
    assertEquals(Arrays.asList(UUID.fromString(LUID), null, null),
        LUIDValidator.parseLuids(Arrays.asList(LUID, "garbage", null)));
  }
}
