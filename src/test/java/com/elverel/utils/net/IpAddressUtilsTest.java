/*
 * Tests IpAddressUtils' local-machine check, matching against address ranges, host extraction from
 * host-and-port strings, and parsing of address lists. Names under the reserved .invalid domain
 * never resolve.
 */
package com.elverel.utils.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.List;

import org.junit.jupiter.api.Test;

class IpAddressUtilsTest {

    @Test
    void localMachineIsLocalhostAndNotAnUnresolvableName() {
        assertTrue(IpAddressUtils.isLocalMachine("localhost"));
        // A name that cannot be resolved is not local, and no exception escapes.
        assertFalse(IpAddressUtils.isLocalMachine("no-such-host.invalid"));
    }

    @Test
    void addressWithinListOfRanges() {
        final String ranges = "10.0.0.1-10.0.0.9,10.2.0.1-10.2.0.255";
        // An address matches when it lies between the two ends of any comma-separated start-end
        // pair, and here it falls within the second pair.
        assertTrue(IpAddressUtils.isIpAddressInRange("10.2.0.7", ranges));
        assertFalse(IpAddressUtils.isIpAddressInRange("10.1.0.7", ranges));
        // no ranges to parse lets the address through
        assertTrue(IpAddressUtils.isIpAddressInRange("10.2.0.7", ""));
    }

    @Test
    void hostFromHostAndPort() {
        // The port is dropped and the host is lowercased.
        assertEquals("example.invalid", IpAddressUtils.getHostFromHostAndPort("Example.invalid:8080"));
        // A bracketed IPv6 address loses its brackets along with the port, while an unbracketed
        // one is returned whole because its colons are not read as a port separator.
        assertEquals("::1", IpAddressUtils.getHostFromHostAndPort("[::1]:8080"));
        assertEquals("fe80::1", IpAddressUtils.getHostFromHostAndPort("fe80::1"));
    }

    @Test
    void addressListFromCommaString() throws Exception {
        // Ports are stripped and a space after the comma is allowed; contains keeps the test
        // independent of the list's order.
        final List<InetAddress> addresses = IpAddressUtils.stringToInetAddressList("127.0.0.1:80, 127.0.0.2");
        assertTrue(addresses.contains(InetAddress.getByName("127.0.0.1")), addresses.toString());
        assertTrue(addresses.contains(InetAddress.getByName("127.0.0.2")), addresses.toString());
        // An empty string gives an empty list.
        assertTrue(IpAddressUtils.stringToInetAddressList("").isEmpty());
    }
}
