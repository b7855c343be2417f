package com.elverel.utils.jdbc;

import com.google.common.base.Preconditions;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.StringUtils;

/**
 * JDBC utilities.
 */
public final class JdbcUtils {
  private JdbcUtils() {}

  /**
   * Returns a JDBC connection string query part with the right parameters depending on whether
   * SSL is enabled or not.
   *
   * @param sslEnabled whether SSL is enabled
   * @param sslMode SSL mode to use if SSL is enabled
   * @return JDBC connection string query part with the right parameters
   */
  public static String formatSslQuery(boolean sslEnabled, String sslMode) {
    // When SSL is disabled the result is an empty string, so it can always be appended to a URL.
    String query;
    if (sslEnabled) {
      if (StringUtils.isBlank(sslMode)) {
        throw new IllegalArgumentException("sslMode is required.");
      }
      // For example, sslMode "require" gives
      // "?ssl=true&sslmode=require&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory".
      query = "?" + formatSslPart(sslMode);
    } else {
      query = "";
    }
    return query;
  }

  /**
   * Returns a part of the JDBC connection string dedicated to SSL configuration.
   *
   * @param sslMode SSL mode to use if SSL is enabled
   * @return JDBC connection string
   */
  public static String formatSslPart(String sslMode) {
    Preconditions.checkArgument(StringUtils.isNotBlank(sslMode), "sslMode is required");
    return String.format("ssl=true&sslmode=%s&sslfactory=org.postgresql.ssl.DefaultJavaSSLFactory", sslMode);
  }

  /**
   * Formats a JDBC connection string query with a username, password and mode.
   *
   * @param sslEnabled whether SSL is enabled
   * @param sslMode SSL mode to use if SSL is enabled
   * @param username the database username to use when creating the JDBC connection string
   * @param password the database password to use when creating the JDBC connection string
   * @return JDBC connection string including a username and password
   */
  public static String formatQueryWithCredentials(boolean sslEnabled, String sslMode,
      String username, String password) {
    // isNotEmpty accepts whitespace-only credentials, unlike the blank check applied to sslMode.
    Preconditions.checkArgument(StringUtils.isNotEmpty(username), "Username must not be empty");
    Preconditions.checkArgument(StringUtils.isNotEmpty(password), "Password must not be empty");
    // Credentials are URL-encoded so that characters such as & or = in a password cannot split the
    // query into extra parameters.
    String sb = String.format("?user=%s&password=%s",
        URLEncoder.encode(username, StandardCharsets.UTF_8), URLEncoder.encode(password, StandardCharsets.UTF_8));
    if (sslEnabled) {
      if (StringUtils.isBlank(sslMode)) {
        throw new IllegalArgumentException("sslMode is required.");
      }
      // The SSL part is joined with & because the query already starts with "?user=".
      sb = String.format("%s&%s", sb, formatSslPart(sslMode));
    }
    return sb;
  }
}
