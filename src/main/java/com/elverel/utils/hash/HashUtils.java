package com.elverel.utils.hash;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.binary.Hex;

/**
 * Utilities for calculating hashes.
 */
public final class HashUtils {

  /**
   * Compute a secure hash code of a given sorted map.
   *
   * @param object The given map.
   * @return string containing hash code.
   * @throws NoSuchAlgorithmException if algorithm not supported.
   */
  public static String getSecureHashCodeOfMap(Map<Integer, Boolean> object) throws NoSuchAlgorithmException {
    // Sort the map before hashing to guarantee the same hash code regardless of order added.
    Map<Integer, Boolean> sortedObjects = new TreeMap<Integer, Boolean>();
    sortedObjects.putAll(object);
    // Hashing the TreeMap's text form, such as {1=true, 3=false}, gives equal maps the same
    // 64-character hex digest whatever their insertion order.
    MessageDigest md = MessageDigest.getInstance("SHA-256");
    return Hex.encodeHexString(md.digest(sortedObjects.toString().getBytes(StandardCharsets.UTF_8)));
  }
}
