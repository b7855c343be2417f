/*
 * Parses LUID strings into UUIDs and accepts only text already in canonical UUID form; null,
 * malformed or non-canonical input yields null instead of an exception. parseLuids applies the
 * same rule to each element, so its result keeps the input's size and order and may contain nulls.
 */
package com.elverel.utils;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LUIDValidator {

  private static final Logger LOGGER = LoggerFactory.getLogger(LUIDValidator.class);

  public static UUID parseLuid(final String luid) {
    if (luid == null) {
      return null;
    }
    UUID uuid = null;
    try {
      // UUID.fromString also accepts some non-canonical forms, such as shortened hex groups, which
      // is why its result is round-tripped below.
      uuid = UUID.fromString(luid);
      // Only accept strings that match the canonical UUID form (ignoring case)
      if (uuid.toString().equalsIgnoreCase(luid)) {
        return uuid;
      }
      LOGGER.debug(String.format("Canot parse luid. String: '%s' in order to be accepted need to be transformed to: '%s'. Only string LUID that does not require transformation is accepted.",
                                 luid.toLowerCase(), uuid.toString().toLowerCase()));
      return null;
    } catch (IllegalArgumentException ex) {
      LOGGER.debug("Cannot parse LUID: '" + luid + "'", ex);
      return null;
    }
  }

  public static List<UUID> parseLuids(final List<String> luids) {
    return luids.stream()
      .map(l -> LUIDValidator.parseLuid(l))
      .collect((Collectors.toList()));
  }
}
