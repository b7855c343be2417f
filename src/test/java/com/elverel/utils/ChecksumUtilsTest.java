/*
 * Checks that ChecksumUtils.computeChecksumForFile returns the SHA-256 digest of a file's bytes as
 * a 64-character lowercase hex string, using a file that holds the three ASCII bytes abc.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChecksumUtilsTest {

  @Test
  void computesSha256HexOfFile(@TempDir Path dir) throws Exception {
    final Path file = Files.write(dir.resolve("abc.txt"), "abc".getBytes(StandardCharsets.UTF_8));
    assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
        ChecksumUtils.computeChecksumForFile(file.toFile()));
  }
}
