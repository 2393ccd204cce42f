package org.dcm4che3.io;

import org.dcm4che3.data.VR;

/**
 * Stand-in for dcm4che3's org.dcm4che3.io.BasicBulkDataDescriptor (library not served by any
 * registry): the standard bulk data attributes, i.e. pixel data (float and double too), overlay
 * data, waveform data, spectroscopy data and encapsulated documents, at any level.
 */
public class BasicBulkDataDescriptor implements BulkDataDescriptor {

    @Override
    public boolean isBulkData(int tag, VR vr, boolean topLevel) {
        int group = tag >>> 16;
        int element = tag & 0xFFFF;
        return switch (group & 0xFF00) {
            case 0x7F00 -> element == 0x0010 || group == 0x7FE0 && (element == 0x0008 || element == 0x0009);
            case 0x6000 -> (group & 1) == 0 && element == 0x3000;
            case 0x5400 -> element == 0x1010;
            case 0x5600 -> element == 0x0020;
            default -> tag == 0x00420011 || tag == 0x56000010;
        };
    }
}
