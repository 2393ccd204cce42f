/*
 * Decides whether a client address falls inside a set of allowed entries, and resolves host names.
 * ipInRange turns each entry into one or more CIDR strings and tests the address against them with
 * Spring Security's IpAddressMatcher, stopping at the first match. A single address gets a
 * full-length mask, and a name goes through resolveHostNameToCidrNotation. A failed lookup is
 * logged and gives an empty result rather than an exception.
 */
package com.ellerel.meddream.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.IpAddressMatcher;

public final class NetUtils {
    private static final Logger LOG = LoggerFactory.getLogger(NetUtils.class);

    private NetUtils() {
    }

    public static boolean ipInRange(Set<String> rangeList, String ip) {
        if (CollectionUtils.isEmpty(rangeList) || StringUtils.isEmpty(ip)) {
            return false;
        }
        InetAddressValidator validator = new InetAddressValidator();
        for (String hostIp : rangeList) {
            Set<String> items = new LinkedHashSet<>();

            if (!hostIp.contains("/")) {
                if (validator.isValidInet4Address(hostIp)) {
                    items.add(hostIp + "/32");
                } else if (validator.isValidInet6Address(hostIp)) {
                    items.add(hostIp + "/128");
                } else {
                    // An entry that is neither an IPv4 nor an IPv6 literal is treated as a host
                    // name. If it cannot be resolved, the set is empty and the entry matches
                    // nothing.
                    items = resolveHostNameToCidrNotation(hostIp);
                }
            } else {
                items.add(hostIp);
            }

            if (items.stream().anyMatch(i -> new IpAddressMatcher(i).matches(ip))) {
                return true;
            }
        }
        return false;
    }

    public static Set<String> resolveHostNameToCidrNotation(String hostName) {
        Set<String> items = new LinkedHashSet<>();
        try {
            // A name may resolve to several addresses, and each one gets /32 or /128 by its
            // family, so a host with both families contributes entries of both kinds.
            Arrays.stream(InetAddress.getAllByName(hostName)).forEach(i -> {
                if (i instanceof Inet4Address inet4Address) {
                    items.add(inet4Address.getHostAddress() + "/32");
                } else {
                    items.add(i.getHostAddress() + "/128");
                }
            });
        } catch (UnknownHostException e) {
            LOG.error("Failed to resolve host name:{}", hostName, e);
        }
        return items;
    }

    public static List<String> resolveHostName(String ipOrHostName) {
        try {
            // Maps each address the input resolves to onto its host name. Returns an empty list
            // when resolution fails.
            return Arrays.stream(InetAddress.getAllByName(ipOrHostName)).map(InetAddress::getHostName).toList();
        } catch (UnknownHostException e) {
            LOG.error("Failed to resolve host name:{}", ipOrHostName, e);
        }
        return Collections.emptyList();
    }
}
