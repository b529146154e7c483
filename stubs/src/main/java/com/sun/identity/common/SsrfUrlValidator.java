/*
 * Stand-in for the access-management server's check of outgoing addresses against server-side
 * request forgery (outside code that cannot be had).
 */
package com.sun.identity.common;

import java.net.InetAddress;

/**
 * Tells which addresses the server must not connect to on a user's behalf.
 */
public final class SsrfUrlValidator {

    private SsrfUrlValidator() {
    }

    /**
     * Loopback, link-local, wildcard and multicast addresses are blocked; private (site-local and
     * IPv6 unique local) addresses are too, unless they are allowed.
     */
    public static boolean isBlockedAddress(InetAddress address, boolean allowPrivate) {
        if (address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress()
                || address.isMulticastAddress()) {
            return true;
        }
        boolean uniqueLocal = address.getAddress().length == 16 && (address.getAddress()[0] & 0xfe) == 0xfc;
        return !allowPrivate && (address.isSiteLocalAddress() || uniqueLocal);
    }
}
