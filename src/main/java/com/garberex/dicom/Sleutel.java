/*
 * Finds a key file, decodes an expiry time and a three-character version from its lines, and ends
 * the JVM with status 0 when the key is missing, of an older format, for another version, or
 * expired. checkKey drives the steps in a fixed order: findKey opens the stream, decodeTime
 * consumes the first 19 lines into the sleutel field, and decodeVersion reads the next 3.
 * checkTime then compares that field against the clock. sleutel is the state shared by these
 * steps, so checkTime is only meaningful after decodeTime has run.
 */
package com.garberex.dicom;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class Sleutel {
    /**
     * Each decoded line is reduced modulo this value before it is used.
     */
    private long num = 122;
    /**
     * Until decodeTime replaces it, this sentinel makes checkTime pass without any message; 0
     * marks a failed decode.
     */
    private long sleutel = Long.MAX_VALUE;

    /**
     * Decodes the expiry time from the key.
     */
    private long decodeTime(BufferedReader in) {
        long k = 0;
        try {
            // Builds k base-10 style: with remainders 1, 2, 3 in the first three lines, k becomes
            // 123 before the remaining lines shift it further left.
            for (int i = 0; i < 19; i++) {
                k *= 10;
                String s = in.readLine();
                long l = Long.parseLong(s) % num;
                k += l;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
        return k;
    }

    private String decodeVersion(BufferedReader in) {
        String version = "";
        int i = 0;
        // Reads exactly three lines after the time digits and turns each remainder into one char;
        // a missing line or a parse error yields null.
        while (i < 3) {
            try {
                String line = in.readLine();
                if (line != null) {
                    long l = Long.parseLong(line) % num;
                    version += (char) l;
                } else {
                    return null;
                }
                i++;
            } catch (Throwable _ex) {
                _ex.printStackTrace();
                return null;
            }
        }
        return version;
    }

    /**
     * time fence for evaluation versions.
     */
    private long numberOfDays() {
        long diff = sleutel - System.currentTimeMillis();
        // Integer division truncates, so 36 hours remaining prints as 1 day.
        return diff / (1000 * 60 * 60 * 24);
    }

    private boolean checkTime() {
        if (sleutel == Long.MAX_VALUE) {
            return true;
        }
        if (sleutel == 0) {
            return false;
        }
        if (sleutel > System.currentTimeMillis()) {
            System.out.println("Your evaluation copy of JDT expires in " + numberOfDays() + " days.");
            return true;
        } else {
            return false;
        }
    }

    private void printPest() {
        System.out.println("Your evaluation copy of Vendorco JDT has expired.");
        System.out.println("Please contact Vendorco (www.vendorco.example) for a license.");
    }

    private void printKeyNotFound() {
        System.out.println("Unable to find key file 'jdt.key' in classpath");
    }

    private void printIncompatibleKey() {
        System.out.println("Key is for JDT version < 1.19. This is JDT version: " + Jdt.getVersion());
        System.out.println("Please contact Vendorco (www.vendorco.example) for a new key.");
    }

    private void printWrongVersionKey(String keyVersion) {
        System.out.println("Key is for JDT version " + keyVersion + ". This is JDT version " + Jdt.getVersion());
        System.out.println("Please contact Vendorco (www.vendorco.example) for a new key.");
    }

    private InputStream findKey() {
        try {
            // key in jar file as named resource
            InputStream in = getClass().getResourceAsStream("/jdt.key");
            if (in != null) return in;

            // also look for jdt.key in working directory
            try {
                if (Files.exists(Paths.get("jdt.key"))) {
                    return new FileInputStream("jdt.key");
                }
            } catch (Throwable th) {
                System.err.printf("Exception when checking for jdt.key in working directory: %s%n", th);
            }

            // finally look for jdt.key in same directory as JDT jar file:
            Path jarPath = Paths.get(Sleutel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.notExists(jarPath)) {
                return null;
            }
            Path keyPath = jarPath.getParent().resolve("jdt.key");
            if (Files.exists(keyPath)) {
                return Files.newInputStream(keyPath);
            }
            return null;
        } catch (IOException | URISyntaxException ex) {
            // A failure to turn the code-source location into a path also ends in null, which
            // checkKey reports as a missing key.
            System.out.println(String.format("Unable to locate jdt.key (%s)", ex.toString()));
            return null;
        }
    }

    void checkKey() {
        // try-with-resources skips closing a null resource, so the null check below runs safely.
        try (InputStream in = findKey()) {
            if (in == null) {
                printKeyNotFound();
                System.exit(0);
            }

            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            // decodeTime must run before decodeVersion because both read the same reader in
            // sequence: 19 lines, then 3.
            sleutel = decodeTime(br);
            // if we get three more digits, they are the version number:
            String version = decodeVersion(br);
            try {
                // A null version also throws NumberFormatException here, so both non-numeric and
                // missing versions end up as null.
                Long.parseLong(version);
            } catch (NumberFormatException ex) {
                // if we didn't get a numeric version number,
                // the key is too old for this version of JDT
                // (JDT versions before 1.19)
                version = null;
            }

            // "000" is accepted for any version; otherwise the version must equal the concatenated
            // major and minor version.
            if (version == null) {
                printIncompatibleKey();
                System.exit(0);
            } else if (!(version.equals("000") || version.equals(Jdt.MAJOR_VERSION + Jdt.MINOR_VERSION))) {
                // "000" is a universal key that will work with any
                // version of JDT since 1.19
                printWrongVersionKey(version);
                System.exit(0);
            }

            // The expiry check runs last, so a wrong-version key is reported before an expired
            // one.
            if (!checkTime()) {
                printPest();
                System.exit(0);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void main(String[] args) {
        Sleutel sl = new Sleutel();
        sl.checkKey();
    }
}
