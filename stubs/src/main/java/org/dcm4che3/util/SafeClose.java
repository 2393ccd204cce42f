package org.dcm4che3.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stand-in for dcm4che3's org.dcm4che3.util.SafeClose (library not served by any registry):
 * closes quietly.
 */
public final class SafeClose {

    private SafeClose() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing to do: closing is best effort
            }
        }
    }
}
