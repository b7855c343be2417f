package com.elverel.utils.time;

import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * System Timezone
 *
 * Abstract class to detect system timezone. <code>TimeZone.getDefault()</code> naturally defaults to the
 * timezone from the JVM, which may be overridden by the <code>user.timezone</code> system property. This class
 * instead detects the timezone of the host machine.
 */
public abstract class SystemTimeZone {
    private static Logger s_logger = LoggerFactory.getLogger(SystemTimeZone.class);

    /**
     * Computed once when the class is initialised. Later changes to user.timezone or
     * TimeZone.setDefault do not change this value.
     */
    private static final TimeZone SYSTEM_TIME_ZONE = detectSystemTimeZone();

    public static TimeZone getSystemTimeZone() {
        // TimeZone is mutable, so each caller gets a clone and cannot alter the cached zone.
        return (TimeZone) SYSTEM_TIME_ZONE.clone();
    }

    /**
     * Detect the system timezone by clearing the <code>user.timezone</code> system property and unsetting the
     * TimeZone defaults, then restore the previous JVM timezone.
     *
     * @return System time zone
     */
    private static synchronized TimeZone detectSystemTimeZone() {
        final String jvmTimeZone = System.setProperty("user.timezone", "");
        // Clearing the cached default makes the next getDefault read user.timezone again. An empty
        // value makes it fall back to the host setting.
        TimeZone.setDefault(null);
        final TimeZone systemTimeZone = TimeZone.getDefault();
        s_logger.info("Detected System TimeZone: " + systemTimeZone.getID());

        // System.setProperty rejects a null value, so a property that was unset before is restored
        // as an empty string.
        System.setProperty("user.timezone", jvmTimeZone == null ? "" : jvmTimeZone);
        TimeZone.setDefault(null);
        // Re-establishes the JVM default from the restored property before it is logged.
        TimeZone.getDefault();
        s_logger.info("JVM TimeZone: " + TimeZone.getDefault().getID());

        return systemTimeZone;
    }
}
