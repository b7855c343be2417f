/*
 * Tests DateUtils' compact timestamp formatting, day arithmetic, format- and locale-aware parsing,
 * and picking the latest of several dates.
 */
package com.elverel.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class DateUtilsTest {

  /**
   * GregorianCalendar months are zero-based, hence the Calendar constants at the call sites; the
   * time is midnight in the default zone.
   */
  private static Date date(int year, int month, int day) {
    return new GregorianCalendar(year, month, day).getTime();
  }

  @Test
  void timestampAndDaysAcrossMonthEnd() {
    final Calendar calendar = new GregorianCalendar(2026, Calendar.JANUARY, 31, 13, 5, 9);
    calendar.set(Calendar.MILLISECOND, 7);
    assertEquals("20260131130509007", DateUtils.getTimestamp(calendar.getTime()));
    // Adding two days to 31 January lands on 2 February and keeps the time of day; the timestamp
    // reads as year, month, day, hour, minute, second and millisecond, 17 digits in all.
    assertEquals("20260202130509007", DateUtils.getTimestamp(DateUtils.getNDaysFrom(calendar.getTime(), 2)));
  }

  @Test
  void stringToDateParsesWithFormatAndLocaleElseNull() {
    assertEquals(date(2026, Calendar.MARCH, 5), DateUtils.stringToDate(DateUtils.DATE_FORMAT_25, "05-Mar-2026", Locale.ENGLISH));
    // Unparseable text and a null string both yield null rather than an exception.
    assertNull(DateUtils.stringToDate(DateUtils.DATE_FORMAT_20, "not a date"));
    assertNull(DateUtils.stringToDate(DateUtils.DATE_FORMAT_20, null));
  }

  @Test
  void latestDateSkipsNulls() {
    final Date latest = date(2026, Calendar.JUNE, 1);
    assertEquals(latest, DateUtils.getLatestDate(null, date(2025, Calendar.JUNE, 1), null, latest, date(2026, Calendar.MAY, 1)));
  }
}
