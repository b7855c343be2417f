/*
 * Checks that SystemTimeZone reports the zone the JVM detects from the machine when user.timezone
 * is unset, and that it does so without changing the JVM's default zone.
 */
package com.elverel.utils.time;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class SystemTimeZoneTest {

    @Test
    void detectsMachineZoneWhenUserTimezoneIsNotSet() {
        final TimeZone jvmDefault = TimeZone.getDefault();
        // the class is first used here, with the property unset
        System.clearProperty("user.timezone");
        final TimeZone detected = SystemTimeZone.getSystemTimeZone();
        assertEquals(jvmDefault, TimeZone.getDefault());

        // With user.timezone empty and the default reset, TimeZone.getDefault detects the machine
        // zone again, which gives the value to compare against; the saved default is then
        // restored.
        System.setProperty("user.timezone", "");
        TimeZone.setDefault(null);
        assertEquals(TimeZone.getDefault().getID(), detected.getID());
        TimeZone.setDefault(jvmDefault);
    }
}
