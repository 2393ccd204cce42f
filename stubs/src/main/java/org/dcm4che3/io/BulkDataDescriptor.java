package org.dcm4che3.io;

import org.dcm4che3.data.VR;

/**
 * Stand-in for dcm4che3's org.dcm4che3.io.BulkDataDescriptor (library not served by any
 * registry): tells {@link DicomInputStream} which values are bulk data.
 */
public interface BulkDataDescriptor {

    /**
     * Pixel data of the top-level data set only.
     */
    BulkDataDescriptor DEFAULT = (tag, vr, topLevel) -> topLevel && tag == 0x7FE00010;

    boolean isBulkData(int tag, VR vr, boolean topLevel);
}
