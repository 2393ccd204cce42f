package org.dcm4che3.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stand-in for dcm4che3's org.dcm4che3.util.UIDUtils (library not served by any registry): new
 * UIDs, derived from a random UUID under the 2.25 root (PS3.5 B.2).
 */
public final class UIDUtils {

    private UIDUtils() {
    }

    public static String createUID() {
        UUID uuid = UUID.randomUUID();
        byte[] b = ByteBuffer.allocate(17).put((byte) 0).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        return "2.25." + new BigInteger(b);
    }
}
