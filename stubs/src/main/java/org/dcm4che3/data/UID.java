package org.dcm4che3.data;

/**
 * Stand-in for dcm4che3's org.dcm4che3.data.UID (library not served by any registry): the UIDs
 * (PS3.6 annex A) that the project names.
 */
public final class UID {

    public static final String ImplicitVRLittleEndian = "1.2.840.10008.1.2";
    public static final String ExplicitVRLittleEndian = "1.2.840.10008.1.2.1";
    public static final String DeflatedExplicitVRLittleEndian = "1.2.840.10008.1.2.1.99";
    public static final String ExplicitVRBigEndian = "1.2.840.10008.1.2.2";
    public static final String MediaStorageDirectoryStorage = "1.2.840.10008.1.3.10";

    private UID() {
    }
}
