package com.elverel.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class implements common date and time utility methods.
 */
public final class DateUtils {
  public static final String DATE_FORMAT_1 = "MM/dd/yyyy hh:mm:ss.SSS a";
  public static final String DATE_FORMAT_20 = "MM/dd/yyyy";
  public static final String DATE_FORMAT_25 = "dd-MMM-yyyy";
  /**
   * SimpleDateFormat keeps internal state and is not thread-safe, so this shared instance is only
   * used inside the synchronized getTimestamp.
   */
  private static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");

  /**
   * Private constructor to prevent instantiation of this class
   */
  private DateUtils() {
    // Also blocks instantiation through reflection.
    throw new UnsupportedOperationException();
  }

  /**
   * Returns a String timestamp of the specified date
   *
   * @param date the date to timestamp
   * @return the timestamp of the provided date
   */
  public static synchronized String getTimestamp(final Date date) {
    // Gives 17 digits with a 24-hour clock in the default time zone, milliseconds last.
    return TIMESTAMP_FORMAT.format(date);
  }

  /**
   * Returns the Date the is "nDays" days from the provided {@link Date}. For instance,
   * the date that is 3 days from today.
   *
   * @param date the beginning of the date calculation (e.g. - the date the user created a session)
   * @param nDays the number of days in the future to get a date for
   * @return the date that is nDays from the {@link java.util.Date} argument
   */
  public static Date getNDaysFrom(final Date date, final int nDays) {
    // Uses the default time zone and locale. A negative nDays moves backwards.
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    // The second argument integer to Calendar.add() is _relative_: add(Calendar.DATE, 10) with a
    // starting date of January 1st results in January 11th, not January 10th.
    //
    // See method comments of {@link java.util.Calendar#add(int, int)} for further examples.
    calendar.add(Calendar.DATE, nDays);
    return calendar.getTime();
  }

  /**
   * Converts a string to Date
   * @param format to format the date into
   * @param date string
   * @return the created Date
   */
  public static Date stringToDate(final String format, final String date) {
    return stringToDate(format, date, Locale.getDefault());
  }

  /**
   * Converts a string to Date
   * @param format to format the date into
   * @param date string
   * @param locale the locale to use for parsing the date
   * @return the created Date
   */
  public static Date stringToDate(final String format, final String date, final Locale locale) {
    Date result = null;
    if (date == null) return null;
    // A new formatter per call, so parsing needs no locking. Parsing is lenient and stops at the
    // first character it cannot use, so trailing text is ignored.
    final SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
    try {
      result = formatter.parse(date);
    } catch (ParseException e) {
      // unparseable input yields null
    }
    return result;
  }

  /**
   * Get the latest date from a set of parameters.
   * @param dates list of dates.
   * @return the latest date.
   */
  public static Date getLatestDate(final Date... dates) {
    // Null entries are skipped, including a null first entry, and all nulls yield null. An empty
    // array throws ArrayIndexOutOfBoundsException. Ties keep the earlier entry because after() is
    // strict.
    Date latestDate = dates[0];
    for (int i = 1; i < dates.length; i++) {
      if (dates[i] == null) continue;
      if (latestDate == null || dates[i].after(latestDate)) {
        latestDate = dates[i];
      }
    }
    return latestDate;
  }
}
