package org.dcm4che2.data;

/**
 * Stand-in for dcm4che2's org.dcm4che2.data.VR (library not served by any registry): the value
 * representations, by the same names as the dcm4che3 stand-in they map to.
 */
public enum VR {
    AE, AS, AT, CS, DA, DS, DT, FD, FL, IS, LO, LT, OB, OD, OF, OL, OV, OW, PN, SH, SL, SQ, SS, ST, SV, TM, UC, UI,
    UL, UN, UR, US, UT, UV;

    org.dcm4che3.data.VR toVR3() {
        return org.dcm4che3.data.VR.valueOf(name());
    }
}
