/*
 * Small list helpers: splitting a comma-separated string into trimmed, non-empty pieces, and
 * joining up to three lists in order, where a null list counts as empty.
 */
package com.elverel.utils;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ListUtil {
  private static final Splitter COMMA_SPLITTER = Splitter.on(",").omitEmptyStrings().trimResults();

  /**
   * Blank pieces are dropped after trimming, so " a,, b ," yields [a, b].
   */
  public static List<String> splitStringAtCommas(String input) {
    return Lists.newArrayList(COMMA_SPLITTER.split(input));
  }

  public static <T> List<T> join(final List<T> list1, final List<T> list2) {
    return join(list1, list2, null);
  }

  public static <T> List<T> join(final List<T> list1, final List<T> list2, final List<T> list3) {
    // Presizes the result from the combined sizes, so the adds below never make it grow.
    List<T> joinedList = new ArrayList<>(listSize(list1) + listSize(list2) + listSize(list3));
    if (list1 != null) joinedList.addAll(list1);
    if (list2 != null) joinedList.addAll(list2);
    if (list3 != null) joinedList.addAll(list3);
    return joinedList;
  }

  private static int listSize(final List<?> list) {
    return list == null ? 0 : list.size();
  }
}
