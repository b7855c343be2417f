/*
 * Covers ListUtil's splitting of strings at commas and its joining of several lists into one.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ListUtilTest {

  @Test
  void splitsAtCommasTrimmingAndDroppingEmpties() {
    // The five slots between commas are trimmed, and the blank and empty ones are dropped, leaving
    // three items.
    assertEquals(Arrays.asList("a", "b", "c"), ListUtil.splitStringAtCommas(" a, ,b ,,c"));
  }

  @Test
  void joinsListsSkippingNulls() {
    final List<Integer> one = Arrays.asList(1, 2);
    assertEquals(Arrays.asList(1, 2, 3), ListUtil.join(one, Arrays.asList(3)));
    // A null list among the arguments is skipped rather than causing a failure.
    assertEquals(Arrays.asList(1, 2, 4), ListUtil.join(one, null, Arrays.asList(4)));
  }
}
