/*
 * Collects the machine's network hardware addresses as upper-case 12-hex-digit strings with
 * separators removed. getMacAddress tries three sources in order and stops at the first that
 * yields anything: device address files under /sys/class/net (skipped when the OS name contains
 * "mac"), then parsed ifconfig output, then the Java NetworkInterface API. Every source filters
 * interface names through validNetwork, normalises through the same separator pattern and 12-digit
 * check, and drops duplicates. The final list is sorted.
 */
package com.ellerel.license.pc;

import com.ellerel.license.util.CmdUtils;
import com.ellerel.license.util.CommonUtils;
import com.ellerel.license.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MayMac {

    /**
     * Public because MyPCData reuses it to strip dashes from the Windows machine GUID.
     */
    public static final Pattern macAddressCleaner = Pattern.compile("[:-]");

    public static final String BIN_SH = "/bin/sh";

    private static final Logger LOG = LoggerFactory.getLogger(MayMac.class);

    private static final Pattern checkMacAddress = Pattern.compile("[0-9A-Fa-f]{12}");

    private static final Pattern lineSplit = Pattern.compile("(\\r\\n|\\n)");

    private static final Pattern macAddress = Pattern.compile("([0-9A-Fa-f][0-9A-Fa-f][:-]){5}([0-9A-Fa-f][0-9A-Fa-f])");

    private static final Pattern macName = Pattern.compile("^(\\w+):");

    private MayMac() {

    }

    /**
     * The result is sorted, so callers that join it get the same string whatever order the system
     * lists interfaces in.
     */
    public static List<String> getMacAddress() {
        List<String> macList = new ArrayList<>();

        if (!MyPCData.OS_NAME.toLowerCase(Locale.getDefault()).contains("mac")) {
            macList.addAll(getLinuxMacList());
        }

        if (macList.isEmpty()) {
            // Output is lower-cased here and upper-cased again when each address is added, so the
            // case of the ifconfig output does not matter.
            String[] cmdParts = new String[]{BIN_SH, "-c", "ifconfig"};
            macList.addAll(parseIfConfig(CmdUtils.cmd(cmdParts, 10L).toLowerCase(Locale.getDefault())));
        }

        if (macList.isEmpty()) {
            macList.addAll(getMacAddressWithJava());
        }

        Collections.sort(macList);

        return macList;
    }

    // Skips loopback, tunnel, PAN and Apple wireless direct link interfaces
    private static boolean validNetwork(String name) {
        // Only prefixes are compared, so "lo0" and "awdl0" are rejected while "eth0", "en0" and
        // one-letter names pass.
        int len = name.length();
        if (len >= 2) {
            if ("lo".equals(name.substring(0, 2))) {
                return false;
            }
        }
        if (len >= 3) {
            String tmp = name.substring(0, 3);
            if ("sit".equals(tmp) || "pan".equals(tmp)) {
                return false;
            }
        }
        if (len >= 4) {
            return !"awdl".equals(name.substring(0, 4));
        }

        return true;
    }

    private static boolean validMac(String value) {
        return checkMacAddress.matcher(value).matches();
    }

    /**
     * Header lines start in column 0 as "name:", and indented lines belong to the last header; the
     * name carried through the loop decides whether a block's lines are scanned at all.
     */
    public static List<String> parseIfConfig(String result) {
        List<String> macList = new ArrayList<>();

        if (CommonUtils.isEmpty(result)) {
            return macList;
        }

        String[] lines = lineSplit.split(result);

        if (lines.length == 0) {
            return macList;
        }

        // Stays empty until the first accepted header, so lines before any header, and the lines
        // of an excluded interface, are skipped.
        String name = "";
        for (String line : lines) {
            if (line.isBlank()) {
                continue;
            }

            name = getConfigName(line, name);

            if (name.isEmpty()) {
                continue;
            }

            // Each line adds at most one address, because only the first match on it is used.
            parseIfConfigMacAddressLine(line.trim(), macList);

        }

        return macList;
    }

    /**
     * A non-indented line such as "eth0: flags=..." yields "eth0:", colon included; the caller
     * only checks emptiness. A line without the colon form keeps the previous name.
     */
    private static String getConfigName(String line, String name) {
        char ch = line.charAt(0);
        if (ch != ' ' && ch != '\t' && ch != '\n') {
            Matcher matcher = macName.matcher(line);
            if (matcher.find()) {
                String newName = matcher.group().trim();
                if (validNetwork(newName)) {
                    return newName;
                } else {
                    return "";
                }
            }
        }
        return name;
    }

    /**
     * The pattern needs six hex pairs joined by ':' or '-', so "ether 00:1a:2b:3c:4d:5e" gives
     * "001A2B3C4D5E" after cleaning.
     */
    private static void parseIfConfigMacAddressLine(String line, List<String> macList) {
        Matcher matcher = macAddress.matcher(line);
        if (matcher.find()) {
            addIfConfigMacAddress(matcher.group().trim(), macList);
        }
    }

    private static void addIfConfigMacAddress(String address, List<String> macList) {
        if (!address.isEmpty()) {
            address = macAddressCleaner.matcher(address).replaceAll("").toUpperCase(Locale.getDefault());

            if (validMac(address)) {
                if (!macList.contains(address)) {
                    macList.add(address);
                }
            }
        }
    }

    private static String getPath() {
        // With "/" as the separator this gives "/sys/class/net/".
        return File.separator + "sys/class/net/";
    }

    /**
     * If the directory can't be listed the error is logged and an empty list is returned, which
     * makes getMacAddress fall back to ifconfig.
     */
    public static List<String> getLinuxMacList() {
        List<String> macList = new ArrayList<>();

        Path networkDevices = Paths.get(getPath());

        try (Stream<Path> files = Files.list(networkDevices)) {
            files.filter(path -> path.toFile().isDirectory() && validNetwork(path.getFileName().toString()))
                    .forEach(path -> addLinuxMacAddress(path, macList));
        } catch (IOException e) {
            LOG.error("Failed to read network devices in {} with error:{}", networkDevices, e.getMessage());
        }

        return macList;
    }

    private static void addLinuxMacAddress(Path path, List<String> macList) {
        try {
            String addr = Files.readString(path.resolve("address")).trim();
            if (!addr.isEmpty()) {
                addr = MayMac.macAddressCleaner.matcher(addr).replaceAll("").toUpperCase(Locale.getDefault());
                if (validMac(addr) && !macList.contains(addr)) {
                    macList.add(addr);
                }
            }
        } catch (IOException e) {
            // A device whose address file can't be read is logged and skipped; the other devices
            // are still read.
            LOG.error("Failed to read network device {} address:{}", FileUtils.getFileName(path), e.getMessage());
        }
    }

    private static List<String> getMacAddressWithJava() {
        List<String> macList = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface n = en.nextElement();
                byte[] mac = n.getHardwareAddress();
                // Interfaces without a hardware address return null and are skipped; a
                // SocketException keeps whatever was gathered before it.
                if (validNetwork(n.getName()) && mac != null) {
                    addMacAddressWithJava(mac, macList);
                }
            }
        } catch (SocketException e) {
            LOG.error("Failed to read network address", e);
        }

        return macList;
    }

    private static void addMacAddressWithJava(byte[] mac, List<String> macList) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            // %02X on a byte prints its unsigned value, so -1 becomes "FF"; only 6-byte addresses
            // reach the 12 digits that validMac accepts.
            sb.append(String.format("%02X%s", b, ""));
        }

        String macStr = sb.toString().toUpperCase(Locale.getDefault()).trim();
        if (validMac(macStr) && !macStr.isEmpty() && !macList.contains(macStr)) {
            macList.add(macStr);
        }
    }

}
