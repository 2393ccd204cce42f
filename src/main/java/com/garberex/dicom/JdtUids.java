/*
 * Registers extra SOP class and transfer syntax UIDs in the shared UID.entries map. Two fixed SOP
 * classes use keys 0x7000 and 0x7001, while caller-supplied entries get sequential keys from
 * 0x7100, classes first and syntaxes after them.
 */
package com.garberex.dicom;

import java.util.List;

/**
 * JDT uids
 */
public class JdtUids {

    /**
     * Null until the list overload first runs, afterwards the next free key; since lists are added
     * only while it is null, later calls register just the two fixed classes. Example: two classes
     * and one syntax take 0x7100 to 0x7102, leaving 0x7103.
     */
    private static Integer lastUserConst;
    public static final int CUSTOM_PREDEF_1ST = 0x7000;
    public static final int CUSTOM_USER_1ST = 0x7100;

    public static final int SC_FUJI_PRIVATE_CR = CUSTOM_PREDEF_1ST;
    public static final int SC_SIEMENS_PRIVATE_NON_IMAGE = CUSTOM_PREDEF_1ST + 1;

    JdtUids (){}

    /**
     * Needs lastUserConst set first, because unboxing null throws NullPointerException.
     */
    protected static void addCustomClass(CustomUid cls) {
        UID.entries.put(lastUserConst, new SOPClassUID(lastUserConst, cls.uid,
                cls.fullName, cls.shortName, true));
        lastUserConst++;
    }

    protected static void addCustomSyntax(CustomUid ts) {
        UID.entries.put(lastUserConst, new TransferSyntaxUID(lastUserConst,
                ts.uid, ts.fullName, ts.shortName, true, true));
        lastUserConst++;
    }

    public static void addCustomUids() {
        UID.entries.put(SC_FUJI_PRIVATE_CR, new SOPClassUID(
                SC_FUJI_PRIVATE_CR, "1.2.392.200036.9125.1.1.2",
                "Fuji Private CR Storage", "FujiPrivateCR", true));
        UID.entries.put(SC_SIEMENS_PRIVATE_NON_IMAGE, new SOPClassUID(
                SC_SIEMENS_PRIVATE_NON_IMAGE, "1.3.12.2.1107.5.9.1",
                "Siemens Syngo Non-Image Storage", "SiemensPrivateNonImg",
                true));
    }

    /**
     * Adding custom known uids into {@link UID}
     *
     * @param classes SOP classes to add into {@link UID}
     * @param syntaxes Transfer syntaxes to add into {@link UID}
     */
    public static void addCustomUids(List<CustomUid> classes, List<CustomUid> syntaxes) {
        addCustomUids();

        if (lastUserConst == null) {
            lastUserConst = CUSTOM_USER_1ST;

            for (CustomUid sc : classes) {
                addCustomClass(sc);
            }

            for (CustomUid ts : syntaxes) {
                addCustomSyntax(ts);
            }
        }
    }

    public record CustomUid(String uid, String shortName, String fullName) {}

}
