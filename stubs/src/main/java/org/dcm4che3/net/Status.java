package org.dcm4che3.net;

/**
 * Stand-in for dcm4che3's org.dcm4che3.net.Status (library not served by any registry): DIMSE
 * status codes (PS3.7 C) that the project names.
 */
public final class Status {

    public static final int Success = 0x0000;
    public static final int Pending = 0xFF00;
    public static final int PendingWarning = 0xFF01;

    private Status() {
    }

    public static boolean isPending(int status) {
        return (status & 0xFF00) == Pending;
    }
}
