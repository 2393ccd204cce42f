package org.dcm4che3.util;

/**
 * Stand-in for dcm4che3's org.dcm4che3.util.TagUtils (library not served by any registry): tag
 * formatting as the project uses it.
 */
public final class TagUtils {

    private TagUtils() {
    }

    /**
     * Eight upper-case hex digits, e.g. "00100010".
     */
    public static String toHexString(int tag) {
        return String.format("%08X", tag);
    }
}
