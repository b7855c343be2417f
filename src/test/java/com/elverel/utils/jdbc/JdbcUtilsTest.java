/*
 * Checks the query strings JdbcUtils builds for JDBC URLs: an empty string when there is no SSL
 * and no credentials, and otherwise a leading ? with user and password first and the SSL
 * parameters after them.
 */
package com.elverel.utils.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JdbcUtilsTest {
  private static final String SSL_PART = "ssl=true&sslmode=verify-full&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory";

  @Test
  void formatsQueriesWithAndWithoutSsl() {
    assertEquals("", JdbcUtils.formatSslQuery(false, null));
    assertEquals("?" + SSL_PART, JdbcUtils.formatSslQuery(true, "verify-full"));
    assertEquals("?user=app&password=secret", JdbcUtils.formatQueryWithCredentials(false, null, "app", "secret"));
    assertEquals("?user=app&password=secret&" + SSL_PART,
        JdbcUtils.formatQueryWithCredentials(true, "verify-full", "app", "secret"));
    // User and password are URL-encoded, so & and = inside them stay part of the value and cannot
    // add parameters such as ssl=false.
    assertEquals("?user=a%26b&password=p%3Dq%26ssl%3Dfalse", JdbcUtils.formatQueryWithCredentials(false, null, "a&b", "p=q&ssl=false"));
  }

  @Test
  void refusesBlankSslModeAndEmptyCredentials() {
    // With SSL on, a blank or empty mode is refused, and an empty user or password is refused
    // whether SSL is on or off.
    assertThrows(IllegalArgumentException.class, () -> JdbcUtils.formatSslQuery(true, " "));
    assertThrows(IllegalArgumentException.class, () -> JdbcUtils.formatQueryWithCredentials(true, "", "app", "secret"));
    assertThrows(IllegalArgumentException.class, () -> JdbcUtils.formatQueryWithCredentials(false, null, "", "secret"));
    assertThrows(IllegalArgumentException.class, () -> JdbcUtils.formatQueryWithCredentials(false, null, "app", ""));
  }
}
