/*
 * Answers three kinds of address questions: whether a host resolves to this machine, whether an
 * IPv4 address falls inside one or more begin-end ranges, and which addresses a comma-separated
 * list of host[:port] entries resolves to. Range checks turn every address into an unsigned number
 * with ipAddressToLong and compare the numbers. List resolution first strips ports with
 * getHostFromHostAndPort, then resolves each host and collects every address found. The only
 * shared state is the static logger.
 */
package com.elverel.utils.net;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Includes utilities for working with IP addresses.
 */
public class IpAddressUtils {

    private static Logger s_logger = LoggerFactory.getLogger(IpAddressUtils.class);

    /*
   * Return true if the host is this VM, false O/w
   */
    public static boolean isLocalMachine(String host) {
        InetAddress addr = null;
        try {
            addr = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return false;
        }
        if (addr.isAnyLocalAddress() || addr.isLoopbackAddress()) {
            return true;
        }
        // Check if the address is defined on any interface
        try {
            // getByInetAddress returns null when no interface on this machine holds the address,
            // so that case yields false.
            return NetworkInterface.getByInetAddress(addr) != null;
        } catch (SocketException e) {
            return false;
        }
    }

    public static boolean isIpAddressInRange(String ipAddress, String beginIpAddressRange,
        String endIpAddressRange) {
        // Both bounds are inclusive, so an address equal to the begin or the end address is in
        // range.
        long ipAddressInLong = ipAddressToLong(ipAddress);
        return ipAddressInLong >= ipAddressToLong(beginIpAddressRange)
            && ipAddressInLong <= ipAddressToLong(endIpAddressRange);
    }

    public static boolean isIpAddressInRange(String ipAddress, String ipAddressRanges) {
        Map<String, String> allowedIpAddressRanges =
            Splitter.on(',').omitEmptyStrings().withKeyValueSeparator('-').split(ipAddressRanges);

        if (allowedIpAddressRanges.isEmpty()) {
            s_logger.debug("Didn't find any IP address ranges that we can parse from: "
                + ipAddressRanges);
            // An empty string, or one made only of commas, yields no ranges, and then every
            // address is accepted.
            return true;
        }

        for (Map.Entry<String, String> allowedIpAddressRange : allowedIpAddressRanges.entrySet()) {
            String beginIpAddressRange = allowedIpAddressRange.getKey();
            String endIpAddressRange = allowedIpAddressRange.getValue();

            if (isIpAddressInRange(ipAddress, beginIpAddressRange, endIpAddressRange)) {
                s_logger.debug("IP address " + ipAddress + " is between " + beginIpAddressRange
                    + " and " + endIpAddressRange + ".");
                return true;
            }
        }

        s_logger.debug("IP address " + ipAddress + " is not within any of the ranges "
            + ipAddressRanges + ".");
        return false;
    }

    // For the sake of simplicity, we just handle IPv4
    private static long ipAddressToLong(String ipAddress) {
        return ByteBuffer.wrap(InetAddresses.forString(ipAddress).getAddress()).getInt()
            & 0xFFFFFFFFL;
    }

    public static List<InetAddress> stringToInetAddressList(String input) {
        // Null or empty input gives a new empty list. Otherwise each entry is trimmed and blank
        // entries are dropped before resolution.
        if (Strings.isNullOrEmpty(input)) {
            return new ArrayList<>();
        } else {
            return collectionToInetAddressList(
                Splitter.on(",").omitEmptyStrings().trimResults().splitToList(input));
        }
    }

    public static List<InetAddress> collectionToInetAddressList(Collection<String> input) {
        ArrayList<InetAddress> accumulator = new ArrayList<>();
        if (input != null && !input.isEmpty()) {
            for (String addressString : input) {
                // Strip any port so that only the host part is resolved
                String host = getHostFromHostAndPort(addressString);
                try {
                    InetAddress[] inetAddrs = InetAddress.getAllByName(host);
                    for (InetAddress inetAddr : inetAddrs) {
                        String hostname = inetAddr.getCanonicalHostName();
                        // getCanonicalHostName returns the IP literal when no name is found by
                        // reverse lookup. In that case the host as given is resolved again, so
                        // that all addresses for that name are collected.
                        if (InetAddresses.isInetAddress(hostname)) {
                            hostname = host;
                        }
                        InetAddress[] addressArray = InetAddress.getAllByName(hostname);
                        if (s_logger.isDebugEnabled()) {
                            StringBuilder inetListStr = new StringBuilder();
                            for (InetAddress i : addressArray) {
                                inetListStr.append(i.toString()).append(", ");
                            }
                            s_logger.debug("collectionToInetAddressList:" + " addressString "
                                + addressString + ", host " + host + ", inetAddr " + inetAddr
                                + ", hostname " + hostname);
                            s_logger.debug(
                                "collectionToInetAddressList:" + " addressArray [" + inetListStr.toString() + "]");
                        }
                        Collections.addAll(accumulator, addressArray);
                    }
                } catch (UnknownHostException ex) {
                    // A host that cannot be resolved is only logged and skipped, and the remaining
                    // entries are still processed.
                    s_logger.debug("InetAddress.getAllByName(" + host + ") could not return any InetAddress");
                }
            }
            return accumulator;
        }
        return accumulator;
    }

    /*
   * This method returns the host part of the input string. Input can be a host
   * with an optional port appended after a single ':'. A bracketed IPv6 address
   * yields the text between the brackets; input with several ':' and no
   * brackets is returned unchanged.
   */
    public static String getHostFromHostAndPort(String input) {
        if (input == null) {
            return null;
        }
        int leftBracketIndex = input.indexOf('[');
        int rightBracketIndex = input.lastIndexOf(']');

        // "[::1]:8080" yields "::1". A port after the closing bracket is discarded.
        if (leftBracketIndex != -1 && rightBracketIndex != -1
            && leftBracketIndex < rightBracketIndex) {
            return input.substring(leftBracketIndex + 1, rightBracketIndex);
        }

        int colonCount = 0;
        for (int i = 0; i < input.length(); i++) {
            if (input.charAt(i) == ':') {
                colonCount++;
            }
        }
        // Exactly one colon marks host:port, so "Example.com:443" yields "example.com".
        // Lowercasing happens only on this path.
        if (colonCount == 1) {
            int indexOfColon = input.lastIndexOf(':');
            return input.substring(0, indexOfColon).toLowerCase();
        }
        // Input with no colon, or with several colons and no brackets (a bare IPv6 address), is
        // returned unchanged, with its case kept.
        return input;
    }
}
