package org.dcm4che2.data;

/**
 * Stand-in for dcm4che2's org.dcm4che2.data.Tag (library not served by any registry): the
 * attribute tags that the project names.
 */
public final class Tag {

    public static final int SpecificCharacterSet = 0x00080005;
    public static final int QueryRetrieveLevel = 0x00080052;
    public static final int SOPInstanceUID = 0x00080018;
    public static final int SeriesNumber = 0x00200011;
    public static final int InstanceNumber = 0x00200013;

    private Tag() {
    }
}
